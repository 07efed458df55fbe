/*
 * A Subtest variant whose data is a fixed list of five strings. Each string is reached by a named
 * accessor at the index given by the int constants LABEL through COMMENT. Setters replace the list
 * element in place and then mark the entity dirty so Hibernate notices the change. getSubTestItems
 * turns the five slots into captioned SubtestItem rows in the same order.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.ArrayList;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

import org.hibernate.intercept.FieldInterceptionHelper;

public class NewSubtest extends Subtest implements InterceptFieldEnabled {
    
    private transient InterceptFieldCallback interceptFieldCallback;
    public InterceptFieldCallback getInterceptFieldCallback() {
        return this.interceptFieldCallback;
    }
    public void setInterceptFieldCallback(InterceptFieldCallback interceptFieldCallback) {
        this.interceptFieldCallback = interceptFieldCallback;
    }
    
    public static final String TYPE = "NEW_SUBTEST";
    /**
     * These indices are positions in the data list; any list this object works on needs an entry
     * at each of them.
     */
    public static final int LABEL = 0;
    public static final int ACTUAL_VALUE = 1;
    public static final int RATED_VALUE = 2;
    public static final int DIMENSION = 3;
    public static final int COMMENT = 4;
    /**
     * Captions that getSubTestItems pairs with the five slots, one per index constant.
     */
    public static final String LABEL_LABEL = "label:";
    public static final String ACTUAL_VALUE_LABEL = "actual-value:";
    public static final String RATED_VALUE_LABEL = "rated-value:";
    public static final String DIMENSION_LABEL = "dimension:";
    public static final String COMMENT_LABEL = "comment:";
    
    
    public NewSubtest () {
        // Capacity 5 matches the slot count, and the five add calls below fill indices 0 to 4 in
        // order so every later set() hits an existing element.
        $cglib_write_dataList (new ArrayList<String>(5));
        $cglib_read_dataList ().add(""); // LABEL = 0;
        $cglib_read_dataList ().add(""); // ACTUAL_VALUE = 1;
        $cglib_read_dataList ().add(""); // RATED_VALUE = 2;
        $cglib_read_dataList ().add(""); // DIMENSION = 3;
        $cglib_read_dataList ().add(""); // COMMENT = 4;
    }
    
    /**
     * The given data list is handed to Subtest as is; the setters here need it to hold at least
     * five entries, since List.set on a shorter list throws IndexOutOfBoundsException.
     */
    public NewSubtest(String name, ValuationEnum valuation, Long timeLongValue, Test test, Integer pointsAchieved, List<String> data) {
        super(name, valuation, timeLongValue, test, pointsAchieved, data);
    }
    
    public String getLabel() {
        return getDataItem(NewSubtest.LABEL);
    }
    
    public void setLabel(String label) {
        // Replacing an element inside the list does not go through a $cglib_write call, so the
        // interceptor sees no change; markDirty flags the entity for Hibernate explicitly, and
        // every setter below follows the same two steps.
        $cglib_read_dataList().set(NewSubtest.LABEL, label);
        FieldInterceptionHelper.markDirty(this);
    }
    
    public String getRatedValue() {
        return getDataItem(NewSubtest.RATED_VALUE);
    }
    
    public void setRatedValue(String ratedValue) {
        $cglib_read_dataList().set(NewSubtest.RATED_VALUE, ratedValue);
        FieldInterceptionHelper.markDirty(this);
    }
    
    public String getActualValue() {
        return getDataItem(NewSubtest.ACTUAL_VALUE);
    }
    
    public void setActualValue(String actualValue) {
        $cglib_read_dataList().set(NewSubtest.ACTUAL_VALUE, actualValue);
        FieldInterceptionHelper.markDirty(this);
    }
    
    public String getDimension() {
        return getDataItem(NewSubtest.DIMENSION);
    }
    
    public void setDimension(String dimension) {
        $cglib_read_dataList().set(NewSubtest.DIMENSION, dimension);
        FieldInterceptionHelper.markDirty(this);
    }
    
    public String getComment() {
        return getDataItem(NewSubtest.COMMENT);
    }
    
    public void setComment(String comment) {
        $cglib_read_dataList().set(NewSubtest.COMMENT, comment);
        FieldInterceptionHelper.markDirty(this);
    }
    
    public NewSubtest reload(DbSession session) {
        return (NewSubtest) session.get(NewSubtest.class, this.getId());
    }
    
    
    public List<SubtestItem> getSubTestItems() {
        // Builds a new list on every call, so changes to it do not touch this subtest; the rows
        // follow the order label, actual value, rated value, dimension, comment.
        List<SubtestItem> subTestItems = new ArrayList<SubtestItem>();
        subTestItems.add(new SubtestItem(NewSubtest.LABEL_LABEL, this.getLabel()));
        subTestItems.add(new SubtestItem(NewSubtest.ACTUAL_VALUE_LABEL, this.getActualValue()));
        subTestItems.add(new SubtestItem(NewSubtest.RATED_VALUE_LABEL, this.getRatedValue()));
        subTestItems.add(new SubtestItem(NewSubtest.DIMENSION_LABEL, this.getDimension()));
        subTestItems.add(new SubtestItem(NewSubtest.COMMENT_LABEL, this.getComment()));

        return subTestItems;
    }

}
