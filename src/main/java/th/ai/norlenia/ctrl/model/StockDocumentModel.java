/*
 * Holds one entry of a stock document list: a header flag, a name and a URL, set and read through
 * plain accessors with no parsing or checks.
 */
package th.ai.norlenia.ctrl.model;

public class StockDocumentModel {
	
	public boolean isHeader()
	{
		return isHeader;
	}
	
    public void setHeader(boolean isHeader)
    {
    	this.isHeader = isHeader;
    }
    
    public String getRol_name()
    {
    	return this.rol_name;
    }
    
    public void setRol_name(String rol_name)
    {
    	this.rol_name = rol_name;
    }
    
	public String getUrl()
	{
		return url;
	}
	
    public void setUrl(String url)
    {
    	this.url = url;
    }
    
    
    private boolean isHeader;
    private String rol_name;
    private String url;
   
}
