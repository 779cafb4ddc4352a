/*
 * Checks that the terms screen opens MainActivity only while its agree box is checked. Each click
 * on linearLayout flips the box, which shows as the checked or unchecked image.
 */
package src.filter.eFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;

public class TermsTest extends AppTest {
    @Test
    public void acceptOpensLoginOnlyOnceAgreed() {
        Exemption terms = open(Exemption.class);
        ImageView box = terms.findViewById(R.id.checksquare);
        // Accept with the box still unchecked starts no screen.
        terms.findViewById(R.id.acceptframe).performClick();
        assertNull(shadowOf(terms).getNextStartedActivity());

        terms.findViewById(R.id.linearLayout).performClick();
        assertEquals(R.mipmap.service_checkbox_a_1, shadowOf(box.getDrawable()).getCreatedFromResId());
        terms.findViewById(R.id.acceptframe).performClick();
        assertEquals(MainActivity.class, opened(terms));

        terms.findViewById(R.id.linearLayout).performClick();
        assertEquals(R.mipmap.service_checkbox_a_0, shadowOf(box.getDrawable()).getCreatedFromResId());
        // Unchecked again, the box blocks accept once more.
        terms.findViewById(R.id.acceptframe).performClick();
        assertNull(shadowOf(terms).getNextStartedActivity());
    }
}
