package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.cglib.transform.impl.InterceptFieldCallback;
import net.sf.cglib.transform.impl.InterceptFieldEnabled;

import org.hibernate.intercept.FieldInterceptionHelper;

/**
 * subtest with name and value of answers in test object
 * subtest is valuated in value 
 * many subtest access one aggregated test
 **/
public abstract class Subtest extends ReportModelEntity implements IState {
    
    public final static String VALUATION_LABEL = "valuation:";
    public final static String FINAL_VALUATION_LABEL = "final valuation:";
    public final static String CREATION_TIME_LABEL = "timestamp:";
    public final static String VALUATION_COMMENT_LABEL = "valuation comment: ";
    
    private String name;
    private ValuationEnum valuation;
    private ValuationEnum initialValuation;
    private Long timeLongValue;
    private Test test;
    private Integer state;

    private String valuationComment;
    
    protected List<String> dataList;

    private Set<Attachment> attachments;
    
    /** history of valuationchanges */
    private Set<ValuationHistory> history;
    
    
    public Subtest(){
        super();
        this.attachments= new HashSet<Attachment>(0);
        this.history= new HashSet<ValuationHistory>(0);
    }

    public Subtest(String name, ValuationEnum valuation, Long timeLongValue, Test test, Integer state, List<String> data){
        super();
        this.attachments= new HashSet<Attachment>(0);
        this.history= new HashSet<ValuationHistory>(0);

        this.setName(name);
        this.setValuation(valuation);
        this.setTest(test);
        this.dataList = data;
        this.setTimeLongValue(timeLongValue);
        this.setState(state);
    }

    /** Plain-Getter for field dataList, through the intercept callback of a subclass that has one. */
    @SuppressWarnings("unchecked")
    public List<String> $cglib_read_dataList() {
        InterceptFieldCallback callback = getDataListCallback();
        return callback == null ? dataList : (List<String>) callback.readObject(this, "dataList", dataList);
    }

    /** Plain-Setter for field dataList, through the intercept callback of a subclass that has one. */
    @SuppressWarnings("unchecked")
    public void $cglib_write_dataList(List<String> value) {
        InterceptFieldCallback callback = getDataListCallback();
        dataList = callback == null ? value : (List<String>) callback.writeObject(this, "dataList", dataList, value);
    }

    private InterceptFieldCallback getDataListCallback() {
        return this instanceof InterceptFieldEnabled ? ((InterceptFieldEnabled) this).getInterceptFieldCallback() : null;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
        FieldInterceptionHelper.markDirty(this);
    }


    public ValuationEnum getValuation(){
        return valuation;
    }

    public void setValuation(ValuationEnum valuation){
        this.valuation = valuation;
        FieldInterceptionHelper.markDirty(this);
    }

    public ValuationEnum getInitialValuation() {
        return initialValuation;
    }

    public void setInitialValuation(ValuationEnum initialValuation) {
        this.initialValuation = initialValuation;
        FieldInterceptionHelper.markDirty(this);
    }

    public Test getTest(){
        return test;
    }

    public void setTest(Test test){
        this.test = test;
        FieldInterceptionHelper.markDirty(this);
    }

    
    /** Joins the data items, each followed by the separator character \u0001. */
    @SuppressWarnings("unchecked")
    public String getData(){
        StringBuffer buf = new StringBuffer();
        for(String d : dataList){
            if(d.isEmpty()) d = " "; 
            buf.append(d.replaceAll("\1",""));	// the separator must not occur inside an item
            buf.append((char) 1);
        }

        return buf.toString();
    }

    public void setData(String data){
        if (data == null) return;
        dataList = new ArrayList<String>();

        String[] split = data.split("" + ((char) 1));
        if(split.length == 0){
            dataList.add(data);
        }
        for(String s : split){
            dataList.add(s);
        }
    }

    public Long getTimeLongValue() {
        return timeLongValue;
    }

    public void setTimeLongValue(Long timeLongValue) {
        this.timeLongValue = timeLongValue;
        FieldInterceptionHelper.markDirty(this);
    }

    public Date getTime(){
        if(getTimeLongValue()==null) return new Date(0L);
        return new Date(getTimeLongValue());
    }

    public void setTime(Date time) {
        setTimeLongValue( time.getTime() );
    }

    public String getValuationComment(){
        return valuationComment;
    }

    public void setValuationComment(String valuationComment){
        this.valuationComment=valuationComment;
        FieldInterceptionHelper.markDirty(this);
    }


    @Override
    public Subtest reload(DbSession session){
        return (Subtest)session.get(Subtest.class, getId());
    }
    
    public abstract List<SubtestItem> getSubTestItems();

    /** @return true, if {@link Userrole} has this kind of rights to the test of this subtest. */
    @Override
    protected boolean hasRightsTo(DbSession session, Userrole current, AuthorizationKind auth) {
        return getTest().hasRightsTo(session, current, auth);
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
        FieldInterceptionHelper.markDirty(this);
    }

    public Set<Attachment> getAttachments() {
        return this.attachments;
    }

    public void setAttachments(Set<Attachment> attList) {
        this.attachments = attList;
    }
    
    public void addAttachment(Attachment attachment) {
        attachments.add(attachment);
        attachment.setSubtest(this);
    }

    public void removeAttachment(Attachment attachment) {
        attachments.remove(attachment);
        attachment.setSubtest(null);
    }

    
    public Set<ValuationHistory> getHistory() {
        return history;
    }

    public void setHistory(Set<ValuationHistory> history) {
        this.history = history;
    }

    public void addHistoryItem(ValuationHistory h) {
        history.add(h);
    }

    
    @Override
    public boolean isAnalysed() {
        return STATE_ANALYSED.equals( getState() );
    }

    @Override
    public void setAnalysed(boolean isAnalysed){
        setState( isAnalysed ? STATE_ANALYSED : null );
    }


    public String getDataItem(int i) {
        if(dataList==null) return "";
        try {
            return dataList.get(i);
        } catch (IndexOutOfBoundsException e) {
            // index beyond the stored data
            return "";
        }
    }
    
    
}
