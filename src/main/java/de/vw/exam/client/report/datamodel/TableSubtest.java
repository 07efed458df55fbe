/*
 * Keeps a table subtest as one flat list in the inherited dataList, alternating key and value
 * (key0, value0, key1, value1), which the inherited getData joins into one string. The
 * constructors, setData, setSubTestItems and addSubTestItem fill the list in that order.
 * getSubTestItems reads it back two entries at a time as SubtestItem pairs.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.intercept.FieldInterceptionHelper;

/**
 * TableSubtest
 **/
public class TableSubtest extends Subtest {

    public final static String TYPE="TABLE_SUBTEST";
    
    public TableSubtest(){
        super();
        dataList = new ArrayList<String>(2);
    }
    
    
    public TableSubtest(String name, ValuationEnum valuation, Long timeLongValue, Test test, Integer state, List<String> headerKeys, List<String> headerValues){
        super(name, valuation, timeLongValue, test, state, null);
        setData(headerKeys, headerValues);
    }
    
    /** Uses the key list as data list and inserts each value behind its key. */
    public void setData(List<String> headerKeys, List<String> headerValues){
        // The key list itself becomes the data list and is changed in place, so the caller's list
        // gains the values.
        dataList = headerKeys;

        Iterator<String> valuesIter = headerValues.iterator();
        // Keys [a, b] and values [1, 2] give [a, 1, b], then [a, 1, b, 2]; more values than keys
        // push an insert index past the size, and the insert throws.
        int i=1;
        while(valuesIter.hasNext()){
            String val = valuesIter.next();
            dataList.add(i, val);
            i+=2;
        }
    }

    public void setSubTestItems(List<SubtestItem> subTestItems) {
        dataList = new ArrayList<String>(subTestItems.size()*2);
        for (SubtestItem s : subTestItems) {
            dataList.add( s.getKey() );
            dataList.add( s.getValue() );
        }
    }

   public void addSubTestItem(String key, String value) {
       dataList.add(key);
       dataList.add(value);
       FieldInterceptionHelper.markDirty(this);         // otherwise the changed list is not saved
    }

    @Override
    public List<SubtestItem> getSubTestItems() {
        List<SubtestItem> items= new ArrayList<SubtestItem>();
        
        if(dataList.size()<2) {
            return items;
        }
        
        int i=0;
        while (i<dataList.size()){
            // ++i reads the value and i++ moves on to the next key, so a list with an odd size
            // makes the last get throw.
            items.add(new SubtestItem(dataList.get(i), dataList.get(++i)));
            i++;
        }
        return items;
    }

    @Override
    public TableSubtest reload(DbSession session){
        return (TableSubtest)session.get(TableSubtest.class, getId());
    }
    
}
