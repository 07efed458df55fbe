package de.vw.exam.client.report.datamodel;

/**
 * a key-value pair of textitems of a Subtest
 * 
 * these subtestitems are only a copy of data elsewhere (in the data list of the subtest)
 **/
public class SubtestItem {

    private String key;
    private String value;
    
    /**
     * Plain holder: null keys and values are accepted and stored as given.
     */
    public SubtestItem(String k, String v){
        setKey(k);
        setValue(v);
    }
        
    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    
}
