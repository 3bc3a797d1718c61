package za.co.belnera.jaldavel.chatsview;

/**
 * A date header row in the chat view list.
 */
public class DateCategory {

	private String name;

	public DateCategory() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
