/*
 * Asynchronous string callback that writes the response body into the feature detail text of the
 * given ContactUs screen; any exception while setting it is printed and ignored.
 */
package th.ai.norlenia.mainpage.more;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

class FeatureDetailCallback1 extends AjaxCallback<String> {
    private final ContactUs contactUs;

    FeatureDetailCallback1(ContactUs contactUs) {
        this.contactUs = contactUs;
    }

    @Override
    public void callback(String url, String object, AjaxStatus status) {
        try {
            contactUs.featureDetail.setText(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
