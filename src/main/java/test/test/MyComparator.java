package test.test;

import java.util.Comparator;

/**
 * Orders anchors longest first, by their distance in length from the longest anchor, so that
 * longer anchors are handled before the shorter ones they contain. Anchors of equal length keep
 * their natural order.
 */
public class MyComparator implements Comparator<String> {
	private String longest;

	public MyComparator(String longest) {
		this.longest = longest;
	}

	@Override
	public int compare(String a, String b) {
		int distanceA = longest.length() - a.length();
		int distanceB = longest.length() - b.length();
		if (distanceA != distanceB) {
			return Integer.compare(distanceA, distanceB);
		}
		return a.compareTo(b);
	}
}
