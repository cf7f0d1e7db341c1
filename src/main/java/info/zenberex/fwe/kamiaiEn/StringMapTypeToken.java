/*
 * Gson type token that captures HashMap<String,String>, so JSON can be read into a
 * string-to-string map.
 */
package info.zenberex.fwe.kamiaiEn;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class StringMapTypeToken extends TypeToken<HashMap<String,String>>{
    ProductListFetcher owner;
    StringMapTypeToken(ProductListFetcher owner){
        this.owner = owner;
    }
}
