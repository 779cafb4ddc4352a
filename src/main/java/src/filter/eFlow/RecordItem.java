/*
 * Plain holder for one row of the RecordItemDAO table: a row id plus Macaddr, Day, Remainwater and
 * Totalwater text values. RecordItemDAO.getRecord fills it, and insert and updata write its
 * getters back.
 */
package src.filter.eFlow;

public class RecordItem {


    /**
     * 0 from the no-argument constructor until RecordItemDAO.insert sets it to the new row id, or
     * to -1 when that insert fails.
     */
    private long id ;
    private String Macaddr ;
    private String Day ;
    /**
     * Water amounts are stored as text, so any arithmetic on them needs parsing by the caller.
     */
    private String Remainwater ;
    private String Totalwater ;


    public RecordItem(){

    }

    public RecordItem(long id, String macaddr, String day, String remainwater, String totalwater) {
        this.id = id;
        Macaddr = macaddr;
        Day = day;
        Remainwater = remainwater;
        Totalwater = totalwater;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMacaddr() {
        return Macaddr;
    }

    public String getDay() {
        return Day;
    }

    public String getRemainwater() {
        return Remainwater;
    }

    public String getTotalwater() {
        return Totalwater;
    }

    public void setMacaddr(String macaddr) {
        Macaddr = macaddr;
    }

    public void setDay(String day) {
        Day = day;
    }


    public void setRemainwater(String remainwater) {
        Remainwater = remainwater;
    }

    public void setTotalwater(String totalwater) {
        Totalwater = totalwater;
    }



    @Override
    public String toString() {
        return "RecordItem{" +
                ", id=" + id +
                ", Macaddr='" + Macaddr + '\'' +
                ", Day='" + Day + '\'' +
                ", Remainwater='" + Remainwater + '\'' +
                ", Totalwater='" + Totalwater + '\'' +
                "}";
    }

}
