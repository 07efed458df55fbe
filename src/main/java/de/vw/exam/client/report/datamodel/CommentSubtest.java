/*
 * A subtest whose only data is one free-text comment, kept in slot zero of the inherited data list
 * and exposed as a single labelled subtest item.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.ArrayList;
import java.util.List;

public class CommentSubtest  extends Subtest{
	
	public static final String TYPE = "COMMENT_SUBTEST";
	public static final int COMMENT=0;
	
	
	public CommentSubtest() {
		super();
		// Creates one slot holding an empty comment, so index COMMENT exists for getComment and
		// setComment.
		this.dataList = new ArrayList<String>(1);
		this.dataList.add("");
	}

	public CommentSubtest(String name, ValuationEnum valuation, Long timeLongValue, Test test, Integer state, List<String> data) {	
		super(name, valuation, timeLongValue, test, state, data);
	}
	

	public String getComment() {
		return this.getDataItem(COMMENT);
	}

	// The name mirrors the comment, shortened when it gets too long
	public void setComment(String value) {
		this.dataList.set(COMMENT, value);
		// Text of up to 253 characters becomes the name unchanged. A 300-character comment becomes
		// its first 250 characters plus " ...", which is 254 characters.
		if (value.length() < 254) {
			this.setName(value);
		}
		else {
			this.setName(value.substring(0, 250) + " ...");
		}
	}

	@Override
	public CommentSubtest reload(DbSession session) {
		return (CommentSubtest)session.get(CommentSubtest.class, this.getId());
	}
	
	@Override
	public List<SubtestItem> getSubTestItems() {
		List<SubtestItem> items = new ArrayList<SubtestItem>();
		items.add(new SubtestItem("comment:", this.getComment()));
		return items;
	}
}
