/*
 * Runnable that, when run, makes the owning payment check's activity reload its top page.
 */
package info.zenberex.fwe.kamiaiEn;

class ActivityRefreshTask implements Runnable{
    PaymentServerCheckTask owner;
    ActivityRefreshTask(PaymentServerCheckTask owner){
        this.owner = owner;
    }

    public void run() {
        owner.activity.loadTopPage();
    }
}
