/*
 * Plain holder for one row of the ItemDAO table, carrying its row id and four text values; ItemDAO
 * fills it column by column in getRecord and writes its getters back on insert and updata.
 */
package src.filter.eFlow;

public class Item {


    /**
     * Stays 0 from the no-argument constructor until ItemDAO.insert stores the new row id, or -1
     * if that insert failed.
     */
    private long id ;
    /**
     * Each text field maps to a NOT NULL column, so a null here makes the row write fail.
     */
    private String Address ;
    private String UsernameDb ;

    private String Clock ;
    private String Voice ;



    public Item(){

    }

    public Item(long id, String address, String usernameDb, String clock, String voice) {
        this.id = id;
        Address = address;
        UsernameDb = usernameDb;

        Clock = clock;
        Voice = voice;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAddress() {
        return Address;
    }

    public String getUsernameDb() {
        return UsernameDb;
    }


    public String getClock() {
        return Clock;
    }

    public String getVoice() {
        return Voice;
    }


    public void setAddress(String address) {
        Address = address;
    }

    public void setUsernameDb(String usernameDb) {
        UsernameDb = usernameDb;
    }


    public void setClock(String clock) {
        Clock = clock;
    }

    public void setVoice(String voice) {
        Voice = voice;
    }


    @Override
    public String toString() {
        return "Item{" +
                ", id=" + id +
                ", Address='" + Address + '\'' +
                ", UsernameDb='" + UsernameDb + '\'' +

                ", Clock='" + Clock + '\'' +
                ", Voice='" + Voice + '\'' +
                "}";
    }

}
