package app.map.model;

/**
 * Every method is empty, so a plain instance discards what it receives and a subclass need
 * override only the callbacks it uses.
 */
public class ValueSink {

	public void acceptNumber(double num){}
	
	public void acceptText(String text){}
	
	public void acceptOffset(double offset){}
}
