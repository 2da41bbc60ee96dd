/*
 * One saved recognition. Gson maps these public fields by name to and from the stored JSON list.
 */
package app.model;

public class PlantResult {
    public String imagePath;
    public String plantName;
    public String description;
    public int score;
}
