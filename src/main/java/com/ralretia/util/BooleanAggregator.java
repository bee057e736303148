/*
 * Folds a series of tri-state votes into one: the latest forcing vote wins, and neutral votes keep
 * the prior outcome.
 */
package com.ralretia.util;

public class BooleanAggregator {
	public enum Aggregation {
		forceTrue, forceFalse, noEffect;
		
		/**
		 * noEffect falls back to the caller's default, so an aggregator that only saw noEffect
		 * yields defaultValue.
		 */
		public boolean toBoolean(boolean defaultValue) {
			switch(this) {
			case forceFalse:
				return false;
			case forceTrue:
				return true;
			default:
				return defaultValue;
			}
		}
	}
	private Aggregation aggregation = Aggregation.noEffect;
	
	/**
	 * 
	 * @param toAggregate
	 * 
	 * `forceTrue` and `forceFalse` replace the current aggregation,
	 * `noEffect` leaves it unchanged.
	 */
	public void aggregate(Aggregation toAggregate) {
		switch(toAggregate) {
		case forceFalse: aggregation = Aggregation.forceFalse; break;
		case forceTrue:
			aggregation = Aggregation.forceTrue;
			break;
		default:
			break;
		}
	}
	
	public Aggregation getAggregation() {
		return aggregation;
	}
}
