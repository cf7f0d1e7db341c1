/*
 * Runnable that clears the loading flag on the fetcher's activity when it runs.
 */
package info.zenberex.fwe.kamiaiEn;

class NullProductsRunnable implements Runnable {
    final ProductListFetcher fetcher;

    NullProductsRunnable(ProductListFetcher fetcher) { this.fetcher = fetcher; }

    @Override
    public void run() { this.fetcher.activity.setLoading(false); }
}
