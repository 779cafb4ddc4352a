/*
 * Holds the screen width and height as static doubles, zero until assigned.
 */
package src.filter.eFlow;

public class Commomparms {
    static double screen_width;
    static double screen_hight;

}
