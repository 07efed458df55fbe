/*
 * A subtest whose data list holds one value, the actual value, kept at index ACTUAL_VALUE.
 * setActualValue changes that list in place and marks the entity dirty. getSubTestItems exposes
 * the value as a single labelled item.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.ArrayList;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

import org.hibernate.intercept.FieldInterceptionHelper;

public class SimpleSubtest extends Subtest implements InterceptFieldEnabled {

    private transient InterceptFieldCallback interceptFieldCallback; 
	@Override
    public InterceptFieldCallback getInterceptFieldCallback() 
    { 
        return interceptFieldCallback; 
    } 
 
 
	@Override
    public void setInterceptFieldCallback(InterceptFieldCallback callback) 
    { 
        interceptFieldCallback = callback ; 
    } 
 
 
	public static final String TYPE = "SIMPLE_SUBTEST";

	public static final int ACTUAL_VALUE = 0;

	public static final String ACTUAL_VALUE_LABEL = "actual-value:";

	public SimpleSubtest() {
		// The list is created with exactly one empty entry, so the set call at index 0 in
		// setActualValue has an element to replace.
		$cglib_write_dataList(new ArrayList<String>(1));
		$cglib_read_dataList().add("");
	}

	public SimpleSubtest(String label, ValuationEnum valuation, Long testnumber, Test test, Integer measurement_state,
			List<String> details) {
		// This constructor leaves the list's contents to whatever the superclass builds from
		// details.
		super(label, valuation, testnumber, test, measurement_state, details);
	}

	public String getActualValue() {
		return getDataItem(ACTUAL_VALUE);
	}

	public void setActualValue(String actualValue) {
		$cglib_read_dataList().set(ACTUAL_VALUE, actualValue);
		// The list is changed in place, so no field write passes through the callback, and
		// markDirty records the change instead.
		FieldInterceptionHelper.markDirty(this);
	}

	@Override
	public SimpleSubtest reload(final DbSession session) {
		return (SimpleSubtest) session.get(SimpleSubtest.class, getId());
	}

	@Override
	public List<SubtestItem> getSubTestItems() {
		List<SubtestItem> items = new ArrayList<SubtestItem>();

		// The result always has exactly one item, built fresh on each call.
		items.add(new SubtestItem(ACTUAL_VALUE_LABEL, getActualValue()));
		return items;
	}

}
