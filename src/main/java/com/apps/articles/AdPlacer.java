package com.apps.articles;

import android.util.Log;

/**
 * Maps list positions to places among content items and ads. An ad appears at the start offset and
 * then after every interval content items, limited to maxAds.
 */
public class AdPlacer {
	protected ArticleSource source;
	protected int startOffset=0;
	protected int maxAds;
	protected int interval;
	
	public AdPlacer(ArticleSource source){
		this.source=source;
	}
	
	public int getAdCount() {
		
		// Example: count 10, offset 2 and interval 3 give (10-2)/3+1 = 3 ads, then capped by
		// maxAds. An interval of zero makes this divide by zero.
		return Math.min(Math.max(0,(source.getCount()>0 && source.getCount()>=getClampedStartOffset() + 1)?((source.getCount()-getClampedStartOffset()) / getInterval()) + 1:0), getMaxAds());
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getMaxAds() {
		return maxAds;
	}

	public int getInterval() {
		return interval;
	}
	
	public boolean isAdSlot(int position) {
		// An ad slot repeats every interval+1 positions from the offset: with offset 2 and
		// interval 3, those are positions 2, 6, 10 and so on. Positions before the offset can also
		// match, because Java % keeps the sign.
		return (position - getClampedStartOffset()) % (getInterval() + 1) == 0;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public void setMaxAds(int maxAds) {
		this.maxAds = maxAds;
	}
	
	public void setInterval(int interval) {
		this.interval = interval;
	}
	
	/**
	 * Determine the index at which an ad should be displayed based on
	 * the position where it is being displayed.
	 * 
	 * Always returns an index even if no ad is being displayed at the
	 * given position. Positions before the start offset give -1.
	 * 
	 * @param position Position of ad in list.
	 */
	public int getAdIndex(int position) {	
		// Integer division groups each ad with the interval items after it. With offset 2 and
		// interval 3, positions 2 to 5 give 0 and position 6 gives 1.
		int index = (position >= getClampedStartOffset()) ? (position - getClampedStartOffset()) 
				/ (getInterval() + 1) : -1;
		Log.d("POSITION", "index " + index + " for position " + position);
		return index;
	}
	
	/**
	 * Determine the original position in the list without counting ads (i.e. by assuming there
	 * are no ads in the list).
	 * 
	 * Always returns a valid position, even if no ad was shown at the given position.
	 */
	public int getContentPosition(int position) {
		int adCount = getAdCount();
		// Subtracts the ads at or before this position, capped at the ad count. A position before
		// the offset gives index -1, so nothing is subtracted.
		int originalPosition = position - Math.min(getAdIndex(position) + 1, adCount);
		Log.d("POSITION", position + " is originally " + originalPosition);
		return originalPosition;
	}
	
	public boolean isInAdRange(int position) {
		int adIndex = getAdIndex(position);
		// Uses maxAds and not getAdCount, so a position can be in range even beyond the content
		// count.
		return position >= getClampedStartOffset() &&
				adIndex >= 0 && adIndex < getMaxAds();
	}
	
	public int getClampedStartOffset() {
		return getStartOffset() > 0 ? getStartOffset() : 0;
	}
	
	/**
	 * Check if a position is where an ad should be placed.
	 */
	public boolean isAdPosition(int position) {
		return(isAdSlot(position)  && isInAdRange(position));
	}

}
