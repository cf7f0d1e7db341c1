package info.zenberex.fwe.kamiaiEn;

class FadeViewHideRunnable implements Runnable {
    final FadeAnimationListener listener;

    FadeViewHideRunnable(FadeAnimationListener listener) { this.listener = listener; }

    @Override
    public void run() {
        if (this.listener.activity.surfaceView != null)
            this.listener.activity.surfaceView.setVisibility(8);
        this.listener.fadeView.setVisibility(8);
    }
}
