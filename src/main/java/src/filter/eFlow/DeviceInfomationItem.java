/*
 * A plain holder for one stored device record: a long id and eight strings. They are set through
 * the full constructor or one at a time through the lower-case getters and setters, and toString
 * prints them all.
 */
package src.filter.eFlow;

public class DeviceInfomationItem {
    private long id;


    private String Filename;
    private String Model;
    private String Custoid;
    private String Unit;
    private String Totalwater;
    private String Codes;
    private String Prodday;
    private String Lastused;

    /**
     * Arguments are positional and all but id are Strings, so swapping two of them still compiles;
     * their order matches the field order.
     */
    public DeviceInfomationItem(long id, String Filename, String Model,String Custoid,String Unit,String Totalwater,String Codes,String Prodday,String Lastused) {
        this.id = id;
        this.Filename = Filename;
        this.Model = Model;
        this.Custoid=Custoid;
        this.Unit=Unit;
        this.Totalwater=Totalwater;
        this.Codes=Codes;
        this.Prodday=Prodday;
        this.Lastused=Lastused;


    }
    /**
     * Leaves id at 0 and every string null until the setters run.
     */
    public DeviceInfomationItem() {

    }

    public long getId() {
        return id;
    }

    /**
     * Only the id has a camel-case accessor pair; the other accessors are all lower-case, such as
     * getfilemame for Filename.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getfilemame() {
        return Filename;
    }

    public String getmodel() {
        return Model;
    }
    public String getcustoid() {
        return Custoid;
    }
    public String getunit() {
        return Unit;
    }
    public String gettotalwater() {
        return Totalwater;
    }
    public String getcodes() {
        return Codes;
    }
    public String getprodday() {
        return Prodday;
    }
    public String getlastused() {
        return Lastused;
    }




    public void setfilemame(String Filename) {
        this.Filename = Filename;
    }

    public void setmodel(String Model) {
        this.Model = Model;
    }
    public void setcustoid(String Custoid) {
        this.Custoid = Custoid;
    }
    public void setunit(String Unit) {
        this.Unit = Unit;
    }
    public void settotalwater(String Totalwater) {
        this.Totalwater = Totalwater;
    }
    public void setcodes(String Codes) {
        this.Codes = Codes;
    }
    public void setprodday(String Prodday) {
        this.Prodday = Prodday;
    }
    public void setlastused(String Lastused) {
        this.Lastused = Lastused;
    }




    /**
     * Produces text such as Item{, id=3 Filename='a', Model='b', ...}, with null fields printed as
     * null.
     */
    @Override
    public String toString() {
        return "Item{" +
                ", id=" + id +

                " Filename='" + Filename + '\'' +
                ", Model='" + Model + '\'' +
                ", Custoid='" + Custoid + '\'' +
                ", Unit='" + Unit + '\'' +
                ", Totalwater='" + Totalwater + '\'' +
                ", Codes='" + Codes + '\'' +
                ", Prodday='" + Prodday + '\'' +
                ", Lastused='" + Lastused + '\'' +
                '}';
    }
}
