/*
 * Puts together HTML pages as strings from the JSONObject given to the constructor. getHtml places
 * the JSON's html field under a styled head and a small script. getFbHtml adds a header with a
 * profile picture, a page name and an optional video iframe. Colours come from BrokeConfig. A
 * missing required key makes either method return an empty string.
 */
package th.ai.norlenia.ctrl;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.conf.BrokeConfig;

public class HtmlBuilder {

	/**
	 * The opening html and head block shared by both builders. The body text colour comes from
	 * BrokeConfig.htmlBuilderTextBg, links get a fixed bold amber, and user-scalable=no turns off
	 * pinch zoom. The html element is left open for the caller to finish.
	 */
	String htmlHead = "<html>"+
    		"\t<head>"+
    		"\t\t<meta name = 'viewport' content = 'user-scalable = no'/>"+
    		"\t\t<style type='text/css' media='screen'>"+
    		"\t\t\tbody{color:"+BrokeConfig.htmlBuilderTextBg+";}"+
    		"\t\t\ta{ color:#f4a900;font-weight:bold }"+
    		"\t\t</style>"+
    		"\t</head>";

    /**
     * stockLoaded(o) runs unescape on o.html and writes the result into the element with id 'div'.
     * That is how the JSON passed in from Java reaches the page.
     */
    String htmlScript = "\t<script>"+
    		"\t\tfunction renderGraph(stockName){"+
    		"\t\t\tTi.App.fireEvent('initGraph',{stock:stockName});"+
    		"\t\t};"+
    		"\t\tvar stockLoaded = function(o){"+
    		"\t\t\tvar html = unescape(o.html);"+
    		"\t\t\t//for(var i=0;i<o.StockList.length;i++){"+
    		"\t\t\t\t//alert(i);"+
    		"\t\t\t\t//html = html.replace(eval('/('+o.StockList[i]+')/g'),'<a href=\"javascript:activity.openGraph('+i+');\">$1</a>');"+
    		"\t\t\t//}"+
    		"\t\t\tdocument.getElementById('div').innerHTML=html;"+
    		"\t\t};"+
    		"\t</script>" ;

    String htmlBody = "\t\t<div id='div' font-size=16></div><br/><br/>"+
    		"\t</body></html>";
    
    /**
     * Splits the page around the JSON's html field: part 1 opens the 'divname' div, and part 2
     * closes it, adds the empty 'div' and closes body and html.
     */
    String htmlFbBody1 = "<br/>\t\t<div id='divname' style='width:180,font-weight:bold'>";
    String htmlFbBody2 = "</div>\t\t<br>\t\t<div id='div' font-size=16></div><br/><br/> </body></html>";
    
    JSONObject params;

	public HtmlBuilder(JSONObject params) {
		this.params = params;
	}

	public String getHtml(){
		try {
			// The html field goes in twice: once straight into the div, and once inside the whole
			// params object written out as a JavaScript literal for stockLoaded, which then
			// replaces the div content with the unescaped copy. If there is no html key, the
			// method returns an empty string.
			return htmlHead +"\t<body style='background:"+BrokeConfig.htmlBuilderBg+"' >"+ htmlScript + "<div id='div' font-size=16>"+params.getString("html")+"</div><br/><br/>\t<script type='text/javascript'>stockLoaded("+params.toString()+");</script></body></html>";
		} catch (JSONException e) {
			return "";
		}
	}
	public String getFbHtml(){
		String html = "";
		try {
			// AccessKey and page_name are HTML-encoded before they go into the image URL and
			// header text. If either is missing, the catch below leaves html as the empty string.
			String accID = TextUtils.htmlEncode(this.params.getString("AccessKey"));
			String name = TextUtils.htmlEncode(this.params.getString("page_name"));
			String url_video = "";
			// A video is added only when has_video is exactly "1". Backslashes are removed and
			// autoplay=1 becomes autoplay=0; for example "a\/b?autoplay=1" becomes
			// "a/b?autoplay=0".
			if (this.params.has("has_video") && this.params.getString("has_video").equals("1")) {
				String videoSrc = this.params.getString("url_video").replace("\\", "").replace("autoplay=1", "autoplay=0");
				String scheme = Uri.parse(videoSrc).getScheme();
				// Only a source with no scheme, or with http or https, gets an iframe. Any other
				// scheme leaves url_video empty and the page has no video.
				if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
					url_video = "<br/><br/><iframe width='100%' height='315' src='" + TextUtils.htmlEncode(videoSrc) + "&showinfo=0&rel=0&fs=0&modestbranding=1' frameborder='0' ></iframe>";
				}
			}
			html = htmlHead +"\t<body style='background:"+BrokeConfig.htmlBuilderBg+"' ><div>"
					+ "<img id='img' border='1' style='border-color:#DDD;vertical-align:middle;' src='https://graph.facebook.com/" + accID + "/picture?type=large' width=50 height=50>&nbsp;"
					+ "<span style='line-hight:50px;color:#ffffff'><strong>" + name + "</strong></span>"
					+ "</div>" + url_video + htmlScript+ htmlFbBody1 + this.params.getString("html") + htmlFbBody2;
			Log.d("html", url_video);
		} catch (JSONException e) {
		}
		// Returns an empty string when any required key lookup fails; otherwise it returns the
		// full page.
		return html;
	}
}
