/*
 * Runnable that pushes one product's price into the web page by calling its setPrice function.
 */
package info.zenberex.fwe.kamiaiEn;

class PriceUpdateTask implements Runnable{
    SkuDetailsListener owner;
    String key;
    String price;

    PriceUpdateTask(SkuDetailsListener owner,String key, String price){
        this.owner = owner;
        this.key = key;
        this.price = price;
    }

    public void run() {
        // The productIds entry goes in unquoted and the price goes in single quotes. With entry 3
        // and price "$0.99" the script is javascript:setPrice(3,'$0.99');.
        owner.fetcher.activity.webView.evaluateJavascript("javascript:setPrice(" + owner.fetcher.activity.productIds.get(key) +  ",'" + price + "');", null);
    }
}
