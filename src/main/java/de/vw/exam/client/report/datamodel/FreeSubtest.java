/*
 * Stores a subtest's free-form key/value details in one flat list inherited from Subtest, with
 * keys at even and values at odd positions. Data comes in through setData, setSubTestItems or
 * addSubTestItem, and getSubTestItems splits the list back into SubtestItem pairs.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.intercept.FieldInterceptionHelper;

/**
 * generic test case with not typed additional information which is saved as List.
 * 
 */
public class FreeSubtest extends Subtest {

    public static final String TYPE = "FREE_SUBTEST";
    public static final String DATA_LABEL = "data: ";
    
    
    /**
     * Starts with an empty list, so addSubTestItem can append pairs straight away. The inherited
     * data list holds keys and values alternately: key, value, key, value, ...
     */
    public FreeSubtest() {
        dataList = new ArrayList(2);
    }
    
    public FreeSubtest(String name, ValuationEnum valuation, Long timeLongValue, Test test, Integer state, 
            List<String> postConditions,
            List<String> data) {

        super(name, valuation, timeLongValue, test, state, null);
        setData(postConditions, data);
    }

    public void setData(List<String> postConditions, List<String> data) {
        // The postConditions list itself becomes the store and is then grown in place, so it must
        // be modifiable.
        dataList = postConditions;
        int i = 1;
        for (String v : data) {
            // Each value goes right after its key: postConditions [a, b] and data [x, y] give [a,
            // x, b, y]. If data has more entries than postConditions, the index passes the list
            // size and add throws.
            dataList.add(i, v);
            i += 2;
        }
    }
    
    public void setSubTestItems(List<SubtestItem> items) {
        dataList = new ArrayList(items.size() * 2);
        for (SubtestItem item : items) {
            dataList.add(item.getKey());
            dataList.add(item.getValue());
        }
    }
    
    public void addSubTestItem(String key, String value) {
        dataList.add(key);
        dataList.add(value);
        // Flags the entity for Hibernate, since the list was changed in place rather than
        // replaced.
        FieldInterceptionHelper.markDirty(this);
    }
    
    public List<SubtestItem> getSubTestItems() {
        List items = new ArrayList();
        if (dataList.size() < 2) {
            return items;
        }
        for (int i = 0; i < dataList.size(); i++) {
            // The ++i reads the value of each pair, so an odd-length list makes the last get
            // throw.
            items.add(new SubtestItem(dataList.get(i), dataList.get(++i)));
        }
        return items;
    }

    public FreeSubtest reload(DbSession session) {
        return (FreeSubtest) session.get(FreeSubtest.class, getId());
    }
}
