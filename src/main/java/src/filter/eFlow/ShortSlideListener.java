/*
 * Callback reporting a short slide and its horizontal distance.
 */
package src.filter.eFlow;

public interface ShortSlideListener {
    void onShortSlide(float disX);
}
