package src.filter.eFlow;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Sets a WaveView to the level in CloudParameter.waterheightcld and moves its wave once a second
 * between start() and cancel().
 */
public class WaveHelper {
    private final ObjectAnimator mWaveShiftAnim;

    public WaveHelper(WaveView waveView) {
        waveView.setWaterLevelRatio(CloudParameter.waterheightcld);
        mWaveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        mWaveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        mWaveShiftAnim.setDuration(1000);
        mWaveShiftAnim.setInterpolator(new LinearInterpolator());
    }

    public void start() {
        mWaveShiftAnim.start();
    }

    public void cancel() {
        mWaveShiftAnim.cancel();
    }
}
