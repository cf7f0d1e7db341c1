/*
 * Runnable that clears the activity's loading indicator, reaching the activity through the owning
 * details listener's fetcher.
 */
package info.zenberex.fwe.kamiaiEn;

class LoadingHideTask implements Runnable{
    SkuDetailsListener owner;

    LoadingHideTask(SkuDetailsListener owner){
        this.owner = owner;
    }

    public void run() {
        owner.fetcher.activity.setLoading(false);
    }
}
