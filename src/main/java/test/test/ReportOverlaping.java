/*
 * Records one anchor, another anchor that overlaps it, and the begin and end positions of both,
 * and orders such records by the first anchor's begin position.
 */
package test.test;

public class ReportOverlaping implements Comparable<ReportOverlaping>{
	private String origAnchor;
	private String overlapAnchor;
	private int beginIndexOverlap;
	private int endIndexOverlap;
	private int beginIndex;
	private int endIndex;

	public String getOrigAnchor() {
		return origAnchor;
	}

	public void setOrigAnchor(String origAnchor) {
		this.origAnchor = origAnchor;
	}

	public String getOverlapAnchor() {
		return overlapAnchor;
	}

	public void setOverlapAnchor(String overlapAnchor) {
		this.overlapAnchor = overlapAnchor;
	}

	public int getBeginIndexOverlap() {
		return beginIndexOverlap;
	}

	public void setBeginIndexOverlap(int beginIndexOverlap) {
		this.beginIndexOverlap = beginIndexOverlap;
	}

	public int getEndIndexOverlap() {
		return endIndexOverlap;
	}

	public void setEndIndexOverlap(int endIndexOverlap) {
		this.endIndexOverlap = endIndexOverlap;
	}

	public int getBeginIndex() {
		return beginIndex;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	@Override
	public int compareTo(ReportOverlaping o) {
		// Only beginIndex is compared: 3 against 7 gives -1, and 7 against 3 gives 1. Two records
		// starting at the same index give 0 whatever their other fields hold, so a list sort keeps
		// them in their prior relative order.
		int val = 0;
		if(this.beginIndex > o.beginIndex){
			val = 1;
		}else if(this.beginIndex < o.beginIndex){
			val = -1;
		}
		return val;
	}
}
