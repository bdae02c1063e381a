package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.torvevio.nulaz.Nulaz;

/**
 * This is the main canvas.
 * 
 * It holds the screen layers (main screen, subscreen, overlay, popup and splash)
 * and the current input form, dispatches key and pointer events to the active
 * layer and paints the layers in order.
 * 
 * When the display contents have to be changed, the methods updateCurrent()
 * or refreshAll() are used.
 */
public final class MainCanvas extends Canvas implements Runnable
{
	// display context
	public Nulaz nulaz;
	/**
	 * current screen constant in main screen
	 */
	public short screenId = -1;
	/**
	 * current screen which covers the complete screen
	 */
	public BaseCanvas mainScreen;
	
	/**
	 * subscreen drawn over the main screen
	 */
	public BaseCanvas subScreen;
	/**
	 * current input form
	 */
	public InputForm activeForm;
	/**
	 * popup screen
	 */
	public BaseCanvas popup;
	/**
	 * overlay screen
	 */
	public BaseCanvas overlay;
	
	/**
	 * splash screen, drawn on top of everything else
	 */
	public BaseCanvas splash;
	public MapCanvas mapCanvas;
	
	/**
	 * index of the active layer
	 */
	private short activeLayer;
	
	public Display display;
	
	/**
	 * location polling task
	 */
	public PollingTask pollingTask;
	
	/**
	 * screenLoading is set while a screen loads its list (the poll waits for it), paused while the MIDlet is paused
	 */
	public volatile boolean screenLoading = false;
	public volatile boolean paused = false;
	
	private Thread thread;
	private boolean needsInit = false;
	private boolean hasPendingInit = false;
	private final Object lock = new Object();
	public boolean repaintPending = false;
	private int delay = 100;
	public final Object waitLock = new Object();
	/**
	 * request limiter shared with the download threads
	 */
	public RequestLimiter requestLimiter = new RequestLimiter(this);
	
	public short returnScreenId;

	public MainCanvas(Nulaz nulaz,Display display)
	{
		//clear session id
		AppData.sessionId = null;
		
		AppData.noCellInfo = !CellInfo.hasCellInfo();
		
		//fill display context
		this.nulaz = nulaz;
		this.display = display;
		
		//set global requestlistener
		HttpHelper.setLimiter(requestLimiter);
		
		//load icons
		Icons.loadIcons();
		System.gc();
		
		//set display
		display.setCurrent(this);
		//for key events
		this.setFullScreenMode(true);
	
		// The map canvas is created before the thread starts, because navigate() calls
		// clearKeys() on the map canvas unconditionally.
		mapCanvas = new MapCanvas(this);
		
		//request init
		needsInit = true;
		//start thread
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * main loop of the canvas: shows the first screen, then repaints on demand
	 */
	public final void run()
	{
		if (needsInit)
    	{
			//avoid redundant init
			needsInit = false;	
			
			//load the stored user
			if(AppData.loadUser())
			{
		    	//we need a password to continue
		    	if(AppData.myPlace.password == null||AppData.myPlace.password.equals(""))
		    	{
		    		AppData.rememberPassword = false;
		    		//show login screen
		    		navigate((short) 401);
		    	}
		    	else
		    	{
		    		AppData.rememberPassword = true;
		    		//show splash screen
		    		navigate((short) 1);
		    	}
			}
			else
			{
				navigate((short) 301);
			}
    	}
		
		//paint initially
		repaint();
		//main loop
		while(true)
		{
			try
			{
				repaint();
				synchronized (lock)
				{
					if(repaintPending)
					{
						lock.wait(delay);
					}
					else
					{
						lock.wait();
					}
				}
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
	}
	
	
	/**
	 * wakes up the thread and sets the repaint interval
	 */
	public final void requestRepaint(int delay)
	{
		synchronized (lock)
		{
			repaintPending = true;
			this.delay = delay;
			lock.notify();
		}
	}
	
	/**
	 * called when we set a request for a particular download.
	 */
	public final void enqueueTask(GeoCache task)
	{
		// Only tasks whose image is missing or older than the task's latestImageDate are queued.
		if(task.hasImage&&(task.image == null||task.imageDate != task.latestImageDate))
		{
			if(!task.imageQueued)
			{
				// First request: the task is marked imageQueued and pushed. When the queue is full, the
				// oldest entry at index 0 is dropped.
				task.imageQueued = true;
				synchronized (AppData.avatarQueue)
				{
					if(AppData.avatarQueue.size() >= ScreenLayout.maxQueuedAvatars)
					{
						AppData.avatarQueue.removeElementAt(0);
					}
					//add new position
					AppData.avatarQueue.push(task);
				}
			}
			else
			{
				synchronized (AppData.avatarQueue)
				{
					//search, remove, insert
					int index;
					// A queued task still waiting is moved to the top. If it was already popped
					// for download, nothing changes.
					if((index = AppData.avatarQueue.indexOf(task)) != -1)
					{
						if(index != AppData.avatarQueue.size() - 1)
						{
							//remove position, it will be put back at the topmost
							AppData.avatarQueue.removeElementAt(index);
							
							//add new position
							AppData.avatarQueue.push(task);
						}
					}
				}
			}
			dispatchTasks();
		}
	}
	/**
	 * starts download threads for queued tasks up to the thread limit
	 */
	public final void dispatchTasks()
	{
		// Nothing is dispatched while the session id is null, and the constructor sets it to null.
		// Tasks are popped from the top, so the most recently enqueued image loads first.
		// The count of running loaders is raised here for every one started, and stays capped at maxThreads.
		if(AppData.sessionId != null)
		{
			Thread loader;
			synchronized (AppData.avatarQueue)
			{
				while(AppData.runningAvatarLoaders < ScreenLayout.maxThreads&&AppData.avatarQueue.size() > 0)
				{
					AppData.runningAvatarLoaders++;
					GeoCache task = (GeoCache) AppData.avatarQueue.pop();
					loader = new AvatarLoader(requestLimiter,task,this);
					loader.setPriority(Thread.MIN_PRIORITY);
					loader.start();
				}
			}
		}
	}
	
	/**
	 * switch to another screen.
	 * Ids below 200 select a main screen, below 300 a subscreen,
	 * below 400 a popup and the rest an input form.
	 */
	public final void navigate(short targetId)
	{
		mapCanvas.clearKeys();
		repaintPending = false;
		overlay = null;
		// Id ranges: below 200 is a main screen, 200–299 a subscreen, 300–399 a popup, 400 and up
		// an input form. The icon menu (9) opens as a subscreen over a main screen from 3 up,
		// which it goes back to.
		if(targetId < 200 && (targetId != 9 || screenId < 3))
		{
			// the main screen left for the splash (1), which returns to it after signing in again
			if(targetId == 1 && screenId > 1)
				returnScreenId = screenId;
			screenId = targetId;
			if(subScreen != null)
			{
				subScreen.stopThread();
				subScreen = null;
			}
			closeMainScreen();
			//main
			switch(targetId)
			{
				case 1:
				mainScreen = new SplashScreen2(this);
				break;

				case 3:
				mainScreen = new ChatListScreen(this);
				break;

				case 4:
				mainScreen = new LocationListScreen(this);
				break;

				case 5:
				mainScreen = new FriendsListScreen(this);
				break;
			
				case 6:
				mainScreen = new OptionsScreen(this);
				break;

				//map
				case 7:
				// For the map, mainScreen stays closed and null. updateCurrent() then shows
				// the map canvas instead of this canvas.
				if(mapCanvas != null)
					MapCanvas.clearDownloads();
				else
					mapCanvas = new MapCanvas(this);
				if(!MapCanvas.running)
					mapCanvas.start();
				break;

				case 9:
				mainScreen = new IconMenuScreen(this);
				break;

				case 99:
				nulaz.exit();
				break;
				
				default:
				break;
			}
			if(screenId != 7)
			{
				if(mapCanvas != null)
				{
					MapCanvas.pause();
				}
				if(mainScreen != null)
					mainScreen.startThread();
			}
			updateCurrent();
		}
		else if (targetId < 300)
		{
			//subscreen hides the previous subscreen.
			if(subScreen != null)
			{
				subScreen.stopThread();
				subScreen = null;
			}
			
			switch (targetId)
			{
				case 9:
				subScreen = new IconMenuScreen(this);
				break;
				
				case 201:
				subScreen = new VolumeScreen(this);
				break;
				
				case 202:
				subScreen = new VisibilityScreen(this);
				break;

                case 203:
                subScreen = new AddFriendForm2(this);
                break;

                case 205:
                subScreen = new ChatScreen(this);
                break;

                case 206:
                subScreen = new RecipientSelectScreen(this);
				break;
				
				case 207:
				subScreen = new StatsScreen(this);
				break;
				
				case 210:
				subScreen = new LogoutScreen(this);
				break;

				case 214:
				subScreen = new SoundSettingsScreen(this);
				break;
				
				case 215:
				subScreen = new VibrationMenu(this);
				break;
				
				//not available while signing in
				case 216:
					// The current subscreen was already stopped above, so this early return leaves
					// no subscreen open.
					if(AppData.currentPlace.type == 3&&AppData.currentPlace.birthDate == null)
					{
						showAlert("Please wait until the signing in process has ended to do this action","Info");
						updateActiveLayer();
						repaint();
						return;
					}
					else
					{
						subScreen = new InfoScreen(this);
					}
					break;
				
				case 218:
				case 219:
				subScreen = new ItemListScreen(this,targetId);
				break;
					
				case 220:
				subScreen = new CategoryScreen(this);
				break;
				
				case 221:
				subScreen = new InfoScreen2(this);
				break;
				
				case 223:
				subScreen = new AmountPicker(this);
				break;
				
				case 228:
				subScreen = new OptionsScreen2(this);
				break;
				
				case 229:
				subScreen = new ItemListScreen(this,(short) 229);
				break;
				
				case 231:
				subScreen = new ZoomLevelSettings(this);
				break;
				
				case 232:
				subScreen = new OpeningScreen(this);
				break;
				
				case 234:
				subScreen = new AmountPicker(this);
				break;
				
				default:
				break;
			}
			subScreen.startThread();
			updateCurrent();
		}
		else if (targetId < 400)
		{
			//popup hides the previous popup.
			if(popup != null)
			{
				popup.stopThread();
				popup = null;
			}
			switch(targetId)
			{
				case 301:
				popup = new LicenceDialog(this);
				break;
				
				case 302:
				popup = new FriendRequestAction(this);
				break;
				
				case 303:
				popup = new AccountTypeScreen(this);
				break;
				
				case 306:
				popup = new UpgradeInfo(this);
				break;
				
				case 307:
				popup = new ReconnectDialog(this);
				break;
				
				case 309:
				popup = new DeleteFriendAction(this);
				break;

				case 310:
				popup = new DeleteLocationCommand(this);
				break;

				case 311:
				popup = new DeleteMessageAlert(this);
				break;

				case 312:
				popup = new DeleteChatsConfirm(this);
				break;
				
				case 314:
				popup = new SetVisibilityAction(this);
				break;

				case 319:
				popup = new AddPrivateLocationAction(this);
				break;
				
				//ask for SMS send
				case 321:
				// Screen 6 is the options screen, where a provider change can send up to three
				// messages.
				if(screenId == 6)
					popup = new SmsSendForm(this,true,"If you change your provider now, you will need to register your phone number again. Up to three SMS messages will be sent for this. Are you sure you want to continue?");
				else
					popup = new SmsSendForm(this,false,"You need to allow Nulaz to send one SMS message to complete the account registration.");
				break;
				
				case 323:
				popup = new NetworkErrorScreen(this);
				break;
				
				case 324:
				popup = new ForgotPasswordInfo(this);
				break;
				
				default:
				break;
			}
			//start thread
			popup.startThread();
			updateCurrent();
		}
		else 
		{
			if(mapCanvas != null)
			{
				// The map is paused only when it is the visible main screen.
				if(screenId == 7)
				{
					MapCanvas.pause();
				}
			}
			// An unknown form id leaves activeForm null and keeps the current displayable.
			activeForm = null;
			switch(targetId)
			{
				case 401:
				activeForm = new LoginForm(this,"Login on Nulaz");
				break;

				case 402:
				activeForm = new RegisterForm(this,"Create an Account");
				break;

				case 403:
				activeForm = new ChatForm(this,"Compose message");
				break;

				case 404:
				activeForm = new AddFriendForm(this,true,false,"Add a friend by username");
				break;

				case 405:
				activeForm = new AddFriendForm(this,false,false,"Add a friend by phone number");
				break;

				case 406:
				activeForm = new LocationScreen(this,"Enter the location info");
				break;

				case 407:
				activeForm = new AddLocationForm(this,"Location name");
				break;
				
				case 409:
				activeForm = new EditInfoForm(this,"Edit Info");
				break;
				
				case 410:
				activeForm = new AddBuddyForm(this,"Send SMS");
				break;
				
				case 413:
				activeForm = new SmsScreen(this,"Send SMS");
				break;
				
				default:
				break;
			}
			if(activeForm != null)
			{
				//force form display
				display.setCurrent(activeForm);
			}
			//else keep current display
		}
		updateActiveLayer();
		repaint();
	}
	
	/**
	 * Sets the overlay
	 */
	public final void setOverlay(ActionMenu overlay)
	{
		this.overlay = overlay;
		updateActiveLayer();
		repaint();
	}
	
	/**
	 * Reusable method to bring the form back to screen
	 * @note NOT THREAD SAFE
	 */
	public final boolean showForm()
	{
		if(activeForm != null)
		{
			display.setCurrent(activeForm);
			return true;
		}
		return false;
	}
	

	
	/**
	 * updates the active layer index to reflect the latest changes in screens.
	 */
	public final void updateActiveLayer()
	{
		if(mainScreen != null)
		{
			mainScreen.hasFocus = false;
		}
		if(subScreen != null)
		{
			subScreen.hasFocus = false;
		}
		//popup has topmost prio
		if(popup != null)
		{
			activeLayer = 0;
			popup.hasFocus = true;
		}
		else if (splash != null)
		{
			activeLayer = 5;
			splash.hasFocus = true;
		}
		else if(overlay != null)
		{
			activeLayer = 3;
			overlay.hasFocus = true;
		}
		else if(subScreen != null)
		{
			activeLayer = 2;
			subScreen.hasFocus = true;
		}
		else if(mainScreen != null)
		{
			activeLayer = 1;
			mainScreen.hasFocus = true;
		}
		else if(mapCanvas == null)
		{
			activeLayer = -1;
		}
	}

	/**
	 * removes the overlay
	 */
	public final void clearOverlay()
	{
		overlay = null;
		updateActiveLayer();
		repaint();
	}

	/**
	 * closes the subscreen
	 */
	public final void closeSubScreen()
	{
		if(subScreen != null)
		{
			subScreen.stopThread();
			subScreen = null;
		}
		updateActiveLayer();
		repaint();
	}
	/**
	 * clears the main Screen. This is used when switching the currently
	 * visible main screen.
	 */
	public final void closeMainScreen()
	{
		if(mainScreen != null)
		{
			mainScreen.stopThread();
			mainScreen = null;
		}
	}
	
	/**
	 * clears the current form. used to save memory if
	 * the form is not needed anymore.
	 */
	public final void clearForm()
	{
		activeForm = null;
		updateCurrent();
		updateActiveLayer();
		repaint();
	}

	/**
	 * closes the popup.
	 */
	public final void closePopup()
	{
		if(popup != null)
		{
			popup.stopThread();
			popup = null;
		}
		updateActiveLayer();
		repaint();
	}
	
	/**
	 * shows a simple alert message
	 */
	public final void showAlert(String msg,String title)
	{		
		//catch any bad arguments
		if(msg == null||title == null||msg.equals("")) return;
		overlay = null;
		popup = new PopupList(this,title,msg);
		updateCurrent();
		updateActiveLayer();
		repaint();
	}
	
	/**
	 * shows a popup of type and with buttons
	 */
	public final void showPopup(String content,String title,short type,boolean confirm)
	{	
		overlay = null;
		//type, title, content
		popup = new PopupList(this,type,title,content);
		// With confirm set, the popup is put in Labels.STATE_CONFIRM state.
		if(confirm)
			popup.labels = Labels.STATE_CONFIRM;
		updateCurrent();
		updateActiveLayer();
		//draw
		repaint();
	}
	
	/**
	 * Shows a blocking alert popup. Events should be handled in another thread
	 */
	public final boolean showBlockingAlert(String msg,String title)
	{		
		//catch any bad arguments
		if(msg == null) return true;
		overlay = null;
		popup = new PopupList(this,title,msg);
		popup.labels = Labels.STATE_CONFIRM;
		updateCurrent();
		updateActiveLayer();
		repaint();
		
		// This blocks the calling thread until waitLock is notified. It must not run on the thread
		// that delivers key events, or the dismissing key can never arrive.
		synchronized (waitLock)
		{
			try
			{
				waitLock.wait();
			}
			catch (Exception e)
			{
			}
		}
		
		//hack to get boolean result out
		return AppData.popupAnswer;
	}
		
	
	/**
	 * shows a splash screen, putting it on top of everything else
	 */
	public final void showSplash()
	{
		overlay = null;
		splash = new SplashScreen(this);
		updateCurrent();
		updateActiveLayer();
		//draw
		repaint();
	}
	
	/**
	 * closes the splash screen
	 */
	public final void closeSplash()
	{
		if(splash != null)
		{
			splash.stopThread();
			splash = null;
		}
		updateActiveLayer();
		repaint();
	}
	
	/**
	 * sets the current displayable
	 */
	private void updateCurrent()
	{
		if(screenId == 7)
		{
			display.setCurrent(mapCanvas);
			if(MapCanvas.paused)
			{
				mapCanvas.wake();
			}
		}
		else
		{
			display.setCurrent(this);
		}
	}
	
	/**
	 * shows a toast, for 5 seconds if keepOnScreen is set.
	 */
	public final void showToast(String message,boolean keepOnScreen,boolean forceRepaint)
	{
		if(keepOnScreen)
		{
			// toastExpiry holds the toast's expiry time in ms, for example now 1,000,000 gives
			// 1,005,000. -1 means no expiry.
			AppData.toastExpiry = System.currentTimeMillis()+5000;
		}
		else
		{
			AppData.toastExpiry = -1;
		}
		AppData.toastText = message;
		if(forceRepaint)
		{
			refreshAll();
		}
		else
		{
			repaint();
		}
	}
	/**
	 * clears the toast if it still shows the given message.
	 */
	public final void clearToast(String firstLineMessage,boolean forceUpdate)
	{
		// The toast text must not be null here. Only the toast showing this exact message is
		// cleared, so a newer toast survives.
		if(AppData.toastText.equals(firstLineMessage))
		{
			AppData.toastExpiry = -1;
			AppData.toastText = "";
			if(forceUpdate)
			{
				refreshAll();
			}
			else
			{
				repaint();
			}
		}
	}
	
	
	/**
	 * refreshes all screens and repaints.
	 */
	public final void refreshAll()
	{
		// The splash gets no onEnter(). The map is only finished when it is the current main
		// screen.
		if(mapCanvas != null&&screenId == 7)
		{
			MapCanvas.finishPending();
		}
		if(mainScreen != null)
		{
			mainScreen.onEnter();
		}
		if(subScreen != null)
		{
			subScreen.onEnter();
		}
		if(overlay != null)
		{
			overlay.onEnter();
		}
		if(popup != null)
		{
			popup.onEnter();
		}
		repaint();
	}
	
	/**
	 * dispatches key presses to the active layer
	 */
	protected final void keyPressed(int keyCode)
	{
		AppData.lastKeyTime = (System.currentTimeMillis());
		//reset keyTimer
		if(AppData.userIdle)
		resetKeyTimer();
		// Any exception from a layer's key handler is swallowed so the event thread keeps running.
		try
		{
			switch (activeLayer)
			{
				case 0: if(popup != null) popup.handleKey(keyCode);break;
				case 1: if(mainScreen != null) mainScreen.handleKey(keyCode);break;
				case 2: if(subScreen != null) subScreen.handleKey(keyCode);break;
				case 3: if(overlay != null) overlay.handleKey(keyCode);break;
				// Splash (layer 5) and -1 land here. The only action is the cancel key, and only
				// while a subscreen is open.
				default:
				if(subScreen != null)
				{
					//cancel
					if(keyCode == -7)
					{
						HttpHelper.cancelRequested = true;
						closeSplash();
						closeSubScreen();
						showAlert("Cancelled by user.","Cancelled");
					}
				}
				break;
			}
			// While a periodic repaint is pending, the run loop repaints anyway.
			if(!repaintPending)
				repaint();
		}
		catch (Exception e)
		{
		}
	}

	protected final void pointerReleased(int x,int y)
	{
		//for popups
		if(popup != null)
		{
			//bottom bar
			if(x <= 64&&x >= 0&&y <= 240 &&y >= 215)
			{
				System.out.println("yes");
				popup.onLeftKey();
			}
			else if(x <= 320&&x >= 258&&y <= 240 &&y >= 215)
			{
				System.out.println("no");
				popup.onRightKey();
			}
		}
	}
	
	/**
	 * dispatches repeated direction keys to the topmost layer
	 */
	protected final void keyRepeated(int key)
	{
		AppData.lastKeyTime = (System.currentTimeMillis());
		//reset keyTimer
		if(AppData.userIdle)
		resetKeyTimer();
		int gameAction;
		// Only the four direction game actions repeat. They go to the topmost non-null layer, and
		// the splash never receives them.
		if((gameAction = getGameAction(key)) == UP||gameAction == DOWN||gameAction == LEFT||gameAction == RIGHT)
		{
			if(popup != null)
			{
				popup.handleKey(key);
			}
			else if(popup != null)
			{
				popup.handleKey(key);
			}
			else if(overlay != null)
			{
				overlay.handleKey(key);
			}
			else if(subScreen != null)
			{
				subScreen.handleKey(key);
			}
			else if(mainScreen != null)
			{
				mainScreen.handleKey(key);
			}
		}
		if(!repaintPending)
			repaint();
	}
	/**
	 * tiles the background image over the screen
	 */
	private static void drawTiles(Graphics g)
	{
		// Each tile is anchored by its bottom-right corner on a 10-pixel grid. Example: width 176
		// gives maxX 18, so right edges run from 180 down to 10 and overshoot the screen edge.
		int maxX = (ScreenLayout.screenWidth/10)+1;
		int maxY = (ScreenLayout.screenHeight/10)+1;
		for(int x = maxX;x > 0;x--)
		{
			for(int y = maxY;y > 0;y--)
			{
				g.drawImage(Icons.backIcon,x*10,y*10,Graphics.BOTTOM|Graphics.RIGHT);
			}
		}
	}
	
	/**
	 * paints children in the specified order
	 */
	protected final void paint(Graphics g)
	{
		try
		{
			// The splash is painted alone over the tiles and hides every other layer.
			if(splash != null)
			{
					drawTiles(g);
					splash.paint(g);
					return;
			}
			g.setColor(0xffffff);
			g.fillRect(0,0,ScreenLayout.screenWidth,ScreenLayout.screenHeight);
			g.setClip(0,0,ScreenLayout.screenWidth,ScreenLayout.screenHeight);
			// Painting runs bottom to top. Each layer above the main screen is drawn over a fresh
			// tile background.
			if(mainScreen != null)
			{
					mainScreen.paint(g);
			}
			if(subScreen != null)
			{
					drawTiles(g);
					subScreen.paint(g);
			}
			if(overlay != null)
			{
					drawTiles(g);
					overlay.paint(g);
			}
			if(popup != null)
			{
					drawTiles(g);
					popup.paint(g);
			}
		}
		catch (Exception e)
		{
			//eat exceptions
		}
	}
	public final void playSound(String path)
	{
		Player p = null;
		try
		{
			p = Manager.createPlayer(getClass().getResourceAsStream(path),"audio/mpeg");
			// the player is closed when its sound has ended, or below when it cannot play
			p.addPlayerListener(new PlayerListener()
			{
				public void playerUpdate(Player player,String event,Object eventData)
				{
					if(PlayerListener.END_OF_MEDIA.equals(event))
						player.close();
				}
			});
			p.realize();
			// VolumeControl levels range from 0 to 100. Any failure to create or start the player
			// falls back to the alert sound.
			VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
			if(vc != null)
				vc.setLevel(30);
			p.prefetch();
			p.start();
		}
		catch (Exception e)
		{
			if(p != null)
				p.close();
			//fallback to the alert sound
			AlertType.CONFIRMATION.playSound(display);
		}
	}
	
	
	public final void setLocation(double lat,double lon)
	{
		AppData.updateLocation(lat,lon);
		PollingTask.reloadRequested = true;
		GeoMapHelper.rebuildPending = true;
		// The forced refresh re-enters every layer so that they pick up the new position.
		showToast("Location set",false,true);
	}
	
	/**
	 * returns the Cell ID warning if the flag is set, else null
	 */
	public static String getCellIdWarning()
	{
		String warning = null;
		if(AppData.cellIdLocalization)
			warning = "This will disable Cell ID localization. Do you still want to continue?";
		return warning;
	}
	/**
	 * resets the polling timeout and requests a reload
	 */
	public static void resetKeyTimer()
	{
		AppData.userIdle = false;
		// The polling timeout goes back to 10000 ms and a reload is requested. keyPressed calls
		// this only while the user counts as idle.
		AppData.defaultTimeoutMs = 10000;
		PollingTask.reloadRequested = true;
	}
	/**
	 * requests a reload if cell info is available and the flag is set
	 */
	public static void refreshLocation()
	{
		// The constructor records whether cell info exists, so without cell info no reload
		// is requested here.
		if(!AppData.noCellInfo&&AppData.cellIdLocalization)
			PollingTask.reloadRequested = true;
	}
}
