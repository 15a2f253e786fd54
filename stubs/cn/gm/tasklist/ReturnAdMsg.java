/*
 * Stand-in for the GM task list SDK's ReturnAdMsg (offer SDK, not served as a usable jar):
 * one finished task of a score result.
 */
package cn.gm.tasklist;

public class ReturnAdMsg {
	private final String title;
	private final String score;
	private final String order;

	ReturnAdMsg(String title, String score, String order) {
		this.title = title;
		this.score = score;
		this.order = order;
	}

	public String getTitle() {
		return title;
	}

	public String getScore() {
		return score;
	}

	public String getOrder() {
		return order;
	}
}
