/*
 * Builds one tab-separated report row per anchor from its counts and the overlap records attached
 * to it.
 */
package test.test;

import java.util.ArrayList;
import java.util.List;

public class Reports {
	private String anchor;
	private int numTimesAppearInCtx;
	private int numOfAnnotations;
	private int numOfNonAnnotated;
	private int numTimesOverlaped;
	private List<ReportOverlaping> overlap =  new ArrayList<>();
	
	public String printReport(){
		String report = "";
		// The count columns come out as anchor, appearances, annotations, overlaps and then
		// non-annotated, which differs from the field order.
		report += anchor + "\t" + numTimesAppearInCtx + "\t" + numOfAnnotations +
				"\t" + numTimesOverlaped + "\t" + numOfNonAnnotated +
				"\t";
		for(ReportOverlaping over : overlap ){
			report += over.getOverlapAnchor() + "\t(" + over.getBeginIndexOverlap() + "-" +  over.getEndIndexOverlap() + 
					")\t(" + over.getBeginIndex() + "-" +  over.getEndIndex() + ")";
			// After each overlap come a newline and five dash columns, so the next overlap lines
			// up under the sixth column. For example, two overlaps give three lines, and the last
			// holds only the dashes.
			report += "\n-\t-\t-\t-\t-\t";
		}
		report +="\n";
		return report;
	}
	public String getAnchor() {
		return anchor;
	}
	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}
	public int getNumTimesAppearInCtx() {
		return numTimesAppearInCtx;
	}
	public void setNumTimesAppearInCtx(int numTimesAppearInCtx) {
		this.numTimesAppearInCtx = numTimesAppearInCtx;
	}
	public int getNumOfAnnotations() {
		return numOfAnnotations;
	}
	public void setNumOfAnnotations(int numOfAnnotations) {
		this.numOfAnnotations = numOfAnnotations;
	}
	public int getNumTimesOverlaped() {
		return numTimesOverlaped;
	}
	public void setNumTimesOverlaped(int numTimesOverlaped) {
		this.numTimesOverlaped = numTimesOverlaped;
	}
	public List<ReportOverlaping> getOverlap() {
		return overlap;
	}
	public void setOverlap(List<ReportOverlaping> overlap) {
		// Appends to the current list rather than replacing it, so calling it twice keeps both
		// batches; getOverlap returns that same list.
		this.overlap.addAll(overlap);
	}
	public int getNumOfNonAnnotated() {
		return numOfNonAnnotated;
	}
	public void setNumOfNonAnnotated(int numOfNonAnnotated) {
		this.numOfNonAnnotated = numOfNonAnnotated;
	}
}
