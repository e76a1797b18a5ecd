package com.renvivel.ycf.camera;

/**
 * One second of the capture countdown: shows and sounds the remaining seconds, then takes the
 * shot at zero. While the shot is held the countdown pauses.
 */
final class CountdownTask implements Runnable {
    private final CameraCtrl.ShotController shotController;

    CountdownTask(CameraCtrl.ShotController shotController) {
        this.shotController = shotController;
    }

    @Override
    public void run() {
        final CameraCtrl ctrl = shotController.owner();
        if (shotController.holdShot) {
            shotController.handler.postDelayed(this, 200L);
            return;
        }
        if (shotController.countdown > 0) {
            ctrl.showCountdownText(String.valueOf(shotController.countdown));
            ctrl.feedbackHelper.playCountdown();
            shotController.countdown--;
            shotController.handler.postDelayed(this, 1000L);
        } else {
            shotController.takeShot();
        }
    }
}
