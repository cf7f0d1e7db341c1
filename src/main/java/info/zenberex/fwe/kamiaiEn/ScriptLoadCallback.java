/*
 * OkHttp callback that exposes a downloaded resource to the web page as a JavaScript variable.
 * After the body has been turned into a literal, it builds one script that declares the variable
 * and then runs beforeScript and afterScript. That script is handed to the UI thread in a
 * JsEvalRunnable. Network failures, XML errors and unsuccessful responses all end without running
 * any script.
 */
package info.zenberex.fwe.kamiaiEn;

import android.util.Xml;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ScriptLoadCallback implements Callback{

    JavaScriptInterface javaScriptInterface;
    String variableName;
    String beforeScript;
    String afterScript;
    MainActivity activity;

    ScriptLoadCallback(JavaScriptInterface javaScriptInterface,String variableName,String beforeScript, String afterScript, MainActivity activity){
        this.javaScriptInterface = javaScriptInterface;
        this.variableName = variableName;
        this.beforeScript = beforeScript;
        this.afterScript = afterScript;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppConfig.logMessage("Exception　" + e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful()){
            // string() reads the whole body into memory and closes it, so the body cannot be read
            // a second time.
            String result = response.body().string();
            AppConfig.logError(result);
            // JSON is passed on as is; XML becomes an object literal, any other text a string literal
            if(result.startsWith("<?xml version") || !result.startsWith("{") && !result.startsWith("[")){
                if(!result.startsWith("<?xml version")) {
                    // For plain text, backslashes are doubled, double quotes become single quotes
                    // and line breaks are removed. The text say "hi", a newline and then ok
                    // becomes "say 'hi'ok".
                    result = "\"" + result.replace("\\","\\\\").replaceAll("\"","'").replaceAll("[\r\n]","") + "\"";
                }else{
                    try {
                        XmlPullParser xmlParser = Xml.newPullParser();
                        xmlParser.setInput(new StringReader(result));
                        StringBuilder sb = new StringBuilder();
                        // emptyBlock stays true until text is seen after the last closing tag, and
                        // it decides whether a closing tag writes an empty string value.
                        boolean emptyBlock = true;
                        int eventType = xmlParser.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            // Only the opening brace is written here; the closing brace is
                            // appended after the loop ends.
                            if (eventType == XmlPullParser.START_DOCUMENT) {
                                sb.append("{");
                            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                                sb.append("}");
                            } else if (eventType == XmlPullParser.START_TAG) {
                                // An element named xml acts as the root wrapper and writes no key.
                                if (!xmlParser.getName().equals("xml")) {
                                    sb.append("'" + xmlParser.getName() + "' : ");
                                }
                            } else if (eventType == XmlPullParser.END_TAG) {
                                if (!xmlParser.getName().equals("xml")) {
                                    if (emptyBlock) {
                                        // An element with no text, such as <c/>, gets an empty
                                        // string as its value.
                                        sb.append("'', ");
                                    } else {
                                        sb.append(", ");
                                    }
                                    emptyBlock = true;
                                }
                            } else if (eventType == XmlPullParser.TEXT && !xmlParser.isWhitespace()) {

                                // Text made only of digits is written as a bare number; any other
                                // text becomes an escaped single-quoted string.
                                Pattern pattern = Pattern.compile("^[0-9]*$");
                                Matcher matcher = pattern.matcher(xmlParser.getText());

                                if (matcher.find()) {
                                    sb.append(xmlParser.getText());
                                } else {
                                    sb.append("'" + xmlParser.getText().replace("\\", "\\\\").replace("'", "\\'")
                                            .replace("\r", "\\r").replace("\n", "\\n") + "'");
                                }

                                emptyBlock = false;
                            }
                            //nextを呼んでXMLの次の要素に進む。 これを忘れてループ続けると同じ要素が永遠に読みこまれる。
                            eventType = xmlParser.next();
                        }
                        // For <xml><a>12</a><b>x</b><c/></xml> the result is {'a' : 12, 'b' : 'x',
                        // 'c' : '', }, and JavaScript accepts the trailing comma in an object
                        // literal.
                        sb.append("}");
                        result = sb.toString();
                    } catch (XmlPullParserException e) {
                        AppConfig.logMessage("XmlPullParserException　" + e.toString());
                        return;
                    } catch (Exception e) {
                        AppConfig.logMessage("Exception　" + e.toString());
                        return;
                    }
                }
            }

            // The variable is declared before the two fragments so that both can read it.
            final String script = "var " + variableName + " = " + result + ";\n"
                    + beforeScript + "\n"
                    + afterScript;
            AppConfig.logError(script);
            // onResponse runs on an OkHttp worker thread, so runOnUiThread moves the script onto
            // the UI thread.
            activity.runOnUiThread(new JsEvalRunnable(this,script));
        } else {
            // An unsuccessful response is only closed, and no script runs.
            response.close();
        }
    }
}
