/*
 * Holds one string value shared by every caller through a single lazily created instance.
 */
package app.state2;

/**
 * 값을 보관하는 싱글턴 클래스
 */
public class ValueHolder {
	/**
	 * Stays null until setValue is first called.
	 */
	private String value;
	
	private ValueHolder() {}
	
	public static ValueHolder getInstance() {
		return InstanceHolder.instance;
	}
	
	/**
	 * The JVM's class initialization creates the instance exactly once, on the first call to
	 * getInstance.
	 */
	private static abstract class InstanceHolder {
		private static ValueHolder instance = new ValueHolder();
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
}
