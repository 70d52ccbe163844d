/*
 * Plain holder of three int values; the constructor's time argument is not stored.
 */
package unnamed;

public final class IntTriple {
	int firstValue;
	int secondValue;
	int thirdValue;
	public IntTriple() {}
	public IntTriple(int first, int second, int third, long time) {
		this.firstValue=first;
		this.secondValue=second;
		this.thirdValue=third;
	}
}
