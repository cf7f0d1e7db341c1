/*
 * Posted to the activity's handler when the product list request gives an empty response, and
 * turns the activity's loading state off.
 */
package info.zenberex.fwe.kamiaiEn;

class EmptyResponseRunnable implements Runnable {
    final ProductListFetcher fetcher;

    EmptyResponseRunnable(ProductListFetcher fetcher) { this.fetcher = fetcher; }

    @Override
    public void run() { this.fetcher.activity.setLoading(false); }
}
