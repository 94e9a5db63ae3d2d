/*
 * Mutable holder for one chart option: the name that is sent, its label, display name and style,
 * with no parsing or validation.
 */
package th.ai.norlenia.ctrl.model;

public class ChartConfigModel {
	private String NameSend;
	private String Label;
	private String DisplayName;
	private String Style;
	
	public ChartConfigModel(String nameSend, String label, String displayName, String style){
		Label = label;
		NameSend = nameSend;
		DisplayName = displayName;
		// Style is assigned through setStyle, so a subclass override of setStyle also takes effect
		// during construction.
		setStyle(style);
	}

	public String getNameSend() {
		return NameSend;
	}

	public void setNameSend(String nameSend) {
		this.NameSend = nameSend;
	}

	public String getLabel() {
		return Label;
	}

	public void setLabel(String label) {
		Label = label;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}
	
	public String getStyle() {
		return Style;
	}

	public void setStyle(String style) {
		Style = style;
	}
	
}
