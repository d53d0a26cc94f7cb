/*
 * Holds a login result as an int typeId and a source string eventAct, and nests holders for
 * related signals. These are two empty markers, an int action, a source string, an untyped object
 * and a gateway action code. The nested classes share no state with the outer instance.
 */
package com.yf.qinkeshi.event;

public class LoginEvent {
	/**
	 * Stays 0 when the no-arg or the one-string constructor is used.
	 */
	private int typeId;
	private String eventAct;	// 业务源

	public int getTypeId() {
		return typeId;
	}
	
	public LoginEvent(){	
	}
	
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	
	public LoginEvent(String eventAct){
		this.eventAct = eventAct;
	}
	
	public String getEventAct() {
		return eventAct;
	}

	public void setEventAct(String eventAct) {
		this.eventAct = eventAct;
	}
	

	/**
	 * The parameter named targetAct is stored in eventAct, so getEventAct returns it.
	 */
	public LoginEvent(String targetAct, int typeId){
		this.eventAct = targetAct;
		this.typeId = typeId;
	}
	
	public static class LoginSuccessByNetEvent {

	}
	
	public static class SessionExpiredEvent {

	}
	
	/**
	 * Any int is accepted, and nothing limits the range of actionEvent.
	 */
	public static class AsyncLoginEvent {
		private int actionEvent;

		public AsyncLoginEvent(int actionEvent){
			this.actionEvent = actionEvent;
		}

		public int getActionEvent() {
			return actionEvent;
		}

		public void setActionEvent(int actionEvent) {
			this.actionEvent = actionEvent;
		}
	}
	
	public static class BackgroundLoginEvent {
		private String eventAct;	// 源

		public BackgroundLoginEvent(String eventAct){
			this.eventAct = eventAct;
		}

		public String getEventAct() {
			return eventAct;
		}

		public void setEventAct(String eventAct) {
			this.eventAct = eventAct;
		}
	}
	
	
	/**
	 * The object field is public, so it can be read either directly or through getObject. Both
	 * give the same reference, which readers must cast to the type they expect.
	 */
	public static class GwLoginEvent {
		
		public Object object;
		

		public GwLoginEvent(Object object) {
			super();
			this.object = object;
		}

		public Object getObject() {
			return object;
		}

		public void setObject(Object object) {
			this.object = object;
		}

	}
	
	public static class GwAsyncLoginEvent {
		/**
		 * The action field accepts any int. Only 0 and 1 have names here, for example new
		 * GwAsyncLoginEvent(ACTION_REGIST) stores 1.
		 */
		public static final int ACTION_LOGIN = 0;
		public static final int ACTION_REGIST = 1;
		public int action;
		

		public int getAction() {
			return action;
		}

		public GwAsyncLoginEvent(int action) {
			super();
			this.action = action;
		}

		public void setAction(int action) {
			this.action = action;
		}

	}
}
