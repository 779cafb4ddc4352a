package src.filter.eFlow;

/**
 * Holds one row of the modelItem table: id and the model code that was accepted for the device.
 */
public class modelItem {

    private long id ;
    private String model ;

    public modelItem(){

    }

    /**
     * modelItemDAO.insert replaces the id given here with the row id returned by the database.
     */
    public modelItem(long id, String model) {
        this.id = id;
        this.model = model;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getmodel() {
        return model;
    }

    public void setmodel(String model) {
        this.model = model;
    }
}
