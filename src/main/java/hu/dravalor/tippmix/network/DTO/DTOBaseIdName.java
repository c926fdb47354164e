package hu.dravalor.tippmix.network.DTO;

/**
 * Tippmix data transfer object for an item that has an id and a name, such as a sport, a country
 * or a competition.
 */
public class DTOBaseIdName extends DTOBase {
    private int id;
    private String name;

    /**
     * @return Id of the item.
     */
    public int getId() {
        return id;
    }

    /**
     * @param id
     *            Id of the item.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return Display name of the item.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            Display name of the item.
     */
    public void setName(String name) {
        this.name = name;
    }
}
