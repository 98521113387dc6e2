package com.belsaro.smartcrm.android.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.widget.LinearLayout;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.gui.R;

import java.io.File;

/**
 * Singleton holding the selected vendor. Getters return a custom value from AppParams, a vendor
 * resource or the built-in default, in that order where applicable.
 */
public class AppVendorCustomization {

	/**
	 * Only VENDOR_VODAFONE selects different resources in this class; the other values get the
	 * defaults.
	 */
	public static final int VENDOR_GULLIVER = 0;
	public static final int VENDOR_VODAFONE = 1;
	public static final int VENDOR_SAMSUNG = 2;

	private static AppVendorCustomization me = null;

	private int currentVendor = VENDOR_GULLIVER;

	private AppVendorCustomization(){
		_init(true);
	}

	private void _init(boolean create){
		Log.println("AppVendorCustomization - " + (create? "Created" : "Initialized") + " succesfuly.");
	}

	public static AppVendorCustomization getInstance(){
		if (me==null){
			me = new AppVendorCustomization();
		}
		return me;
	}

	/**
	 * Inizializza il VERTICALE da utilizzare per le customizzazioni
	 * @param vendor
	 */
	public void setCurrentVendors(int vendor){
		// No range check is made; any value other than VENDOR_VODAFONE behaves like the default.
		currentVendor = vendor;
	}

	/**
	 * Ritorna il VERTICALE utilizzato per le customizzazioni
	 */
	public int getCurrentVendor(){
		return currentVendor;
	}

	/**
	 * Crea barra del titolo
	 */
	public void applyGuiCustomizaztions(Activity act, boolean onCreate){
		
		// Each step has its own try, so a missing action bar, an activity that is not a
		// FragmentActivity (ClassCastException) or a missing view skips only that step.
		try {
			act.setTitle(Html.fromHtml("<font color='#F80000'>" + getActionBarTitle(act) + "</font>"));
		} catch (Exception e) {}
		
		try {
			((FragmentActivity)act).getActionBar().setLogo(new BitmapDrawable(act.getResources(),getIconLogoImage(act).getValue()));
		} catch (Exception e) {}
		
		try {
			((FragmentActivity)act).getActionBar().setTitle(Html.fromHtml("<font color='#F80000'>" + getActionBarTitle(act) + "</font>"));
		} catch (Exception e) {}
		
		try {
			((FragmentActivity)act).getActionBar().setTitle(Html.fromHtml("<font color='#F80000'>" + getActionBarTitle(act) + "</font>"));
		} catch (Exception e) {}
		
		try {
			// A return of 0 means no custom color is configured, and the native background is
			// kept.
			if (getActionBarColor(act) != 0) {
				((FragmentActivity)act).getActionBar().setBackgroundDrawable(new ColorDrawable(getActionBarColor(act)));
			}
		} catch (Exception e) {}
		
		try {
			if (getActionBarColor(act) != 0) {
				((FragmentActivity)act).getActionBar().setBackgroundDrawable(new ColorDrawable(getActionBarColor(act)));
			}
		} catch (Exception e) {}
		
		try {
			// findViewById returns null in layouts without this view; the resulting exception is
			// caught.
			LinearLayout topColoredSeparatorBar = (LinearLayout) act.findViewById(R.id.topColoredSeparatorBar);
			topColoredSeparatorBar.setBackgroundColor(getSeparatorBarColor(act));
		} catch (Exception e) {}
		
		try {
			LinearLayout bottomColoredSeparatorBar = (LinearLayout) act.findViewById(R.id.bottomColoredSeparatorBar);
			bottomColoredSeparatorBar.setBackgroundColor(getSeparatorBarColor(act));
		} catch (Exception e) {}
		
		try {
			LinearLayout bottomColoredSeparatorBar = (LinearLayout) act.findViewById(R.id.bottomColoredSeparatorBar1);
			bottomColoredSeparatorBar.setBackgroundColor(getSeparatorBarColor(act));
		} catch (Exception e) {}
		
	}

	/**
	 * Ritorna se utilizzare icone oscure sopra la barra del titolo
	 * @return
	 */
	public boolean getUseDarkActionBarIcon(){
		// Any value above 0 enables dark icons; 0 is passed as the fallback.
		return (AppParams.getInstance().getIntValue("guicustomdarkactionbaricon", 0)>0);
	}


	/**
	 * Ritorna immagine relativa alla Splash Image
	 * @param context
	 * @return
	 */
	public BitmapCustomization getSplashImage(Context context){
		boolean isCustomized = false; 
		Bitmap splashImage = null;
		// Decoded first so the default remains the result if anything below throws.
		splashImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.mdc_splash);
		try {
			// Cerca immagine di splash locale
			String customSplash = StringUtil.trim(AppParams.getInstance().getStringValue("guicustomsplashimage"));
			if (customSplash.length()>0){
				
				// The configured path may use backslashes. It is normalised and one leading slash
				// is stripped so it resolves under the download folder. For example
				// "\img\splash.png" becomes "img/splash.png", then
				// PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME + "/img/splash.png".
				String relativeResourcePath = StringUtil.replace(customSplash, "\\", "/");
				if (relativeResourcePath.startsWith("/")){
					if (relativeResourcePath.length()>1){
						relativeResourcePath = relativeResourcePath.substring(1);
					}
					else{
						// A lone "/" leaves an empty path, which resolves to the download folder
						// itself.
						relativeResourcePath = "";
					}
				}
				File customSplashLocalFile = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME+"/"+relativeResourcePath);
				if (customSplashLocalFile.exists()){
					// Estrae immagine custom
					Bitmap customSplashImage = BitmapFactory.decodeFile(customSplashLocalFile.getAbsolutePath());
					// Marked as customized only when the file decodes; decodeFile returns null
					// when it cannot decode, and the default is then kept.
					if (customSplashImage != null){
						splashImage = customSplashImage;
						isCustomized = true;
					}
				}
				else{
					// The vendor splash is used only when no custom file applies, so a custom file
					// always takes precedence over the vendor image.
					if (currentVendor == VENDOR_VODAFONE){
						splashImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.vf_mdc_splash);
					}
				}
			}
			else{
				if (currentVendor == VENDOR_VODAFONE){
					splashImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.vf_mdc_splash);
				}
			}
		} catch (Exception ESplash) {
			ESplash.printStackTrace();
		}
		
		BitmapCustomization retValue = new BitmapCustomization(isCustomized, splashImage);
		
		return retValue;
	}

	/**
	 * Ritorna immagine relativa al LOGO
	 * @param context
	 * @return
	 */
	public Bitmap getLogoImage(Context context){
		
		// There is no custom override here, only the vendor variant.
		Bitmap splashLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_mdc);

		try {
			if (currentVendor == VENDOR_VODAFONE){
				splashLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.vf_logo_mdc);
			}
		} catch (Exception ESplash) {
			ESplash.printStackTrace();
		}
		return splashLogo;
	}

	/**
	 * Ritorna immagine relativa alla LOGO ICON
	 * @param context
	 * @return
	 */
	public BitmapCustomization getIconLogoImage(Context context){
		boolean isCustomized = false;
		// The custom file takes precedence over this default; there is no vendor variant.
		Bitmap logoIconImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ab_icon);
		
		try {
			// Cerca immagine di logo icon locale
			String customIconLogo = StringUtil.trim(AppParams.getInstance().getStringValue("guicustomiconlogoimage"));
			if (customIconLogo.length()>0){
				
				String relativeResourcePath = StringUtil.replace(customIconLogo, "\\", "/");
				if (relativeResourcePath.startsWith("/")){
					if (relativeResourcePath.length()>1){
						relativeResourcePath = relativeResourcePath.substring(1);
					}
					else{
						relativeResourcePath = "";
					}
				}
				File customIconLogoLocalFile = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME+"/"+relativeResourcePath);
				if (customIconLogoLocalFile.exists()){
					// Estrae immagine custom
					logoIconImage = BitmapFactory.decodeFile(customIconLogoLocalFile.getAbsolutePath());
					isCustomized = true;
				}
			}

		} catch (Exception ESplash) {
			ESplash.printStackTrace();
		}
		BitmapCustomization retValue = new BitmapCustomization(isCustomized, logoIconImage);
		
		return retValue;
	}

	/**
	 * Ritorna icona per bottone LOGIN
	 * @param context
	 * @return
	 */
	public Drawable getBtnLoginDrawable(Context context){
		// Returns null if the resource lookup throws.
		Drawable btnImageLogin = null;

		try {
			if (currentVendor == VENDOR_VODAFONE){
				btnImageLogin = context.getResources().getDrawable(R.drawable.vf_home_btn_login);
			}
			else{
				btnImageLogin = context.getResources().getDrawable(R.drawable.home_btn_login);
			}
		} catch (Exception e) {
		}

		return btnImageLogin;
	}

	/**
	 * Ritorna icona per bottone EXIT
	 * @param context
	 * @return
	 */
	public Drawable getBtnExitDrawable(Context context){
		Drawable btnImageExit = null;
		
		try {
			if (currentVendor == VENDOR_VODAFONE){
				btnImageExit = context.getResources().getDrawable(R.drawable.vf_home_btn_exit);
			}
			else{
				btnImageExit = context.getResources().getDrawable(R.drawable.home_btn_exit);
			}
		} catch (Exception e) {
		}

		return btnImageExit;
	}

	/**
	 * Ritorna icona per bottone WEB LINK
	 * @param context
	 * @return
	 */
	public Drawable getBtnWebLinkDrawable(Context context){
		Drawable btnWebLink = null;
		
		try {
			if (currentVendor == VENDOR_VODAFONE){
				btnWebLink = context.getResources().getDrawable(R.drawable.vf_ic_now_playing_logo);
			}
			else{
				btnWebLink = context.getResources().getDrawable(R.drawable.ic_now_playing_logo);
			}
		} catch (Exception e) {
		}

		return btnWebLink;
	}

	/**
	 * Ritorna il colore della barra di separazione
	 * @param context
	 * @return
	 */
	public int getSeparatorBarColor(Context context){
		int iColor = context.getResources().getColor(R.color.separatorBar);
		
		try {
			// Cerca colore custom (esadecimale RRGGBB, reso opaco)
			String customColor = StringUtil.trim(AppParams.getInstance().getStringValue("guicustomseparatorbarcolor"));
			// A custom color takes precedence over the vendor color. If the custom value fails to
			// parse, the default resource color from above is kept, not the vendor color.
			if (customColor.length()>0){
				// Subtracting 0x1000000 from a 24-bit value sets the alpha byte to FF. For example
				// "FF0000" gives 16711680 - 16777216 = -65536 = 0xFFFF0000, opaque red, and
				// "000000" gives 0xFF000000.
				iColor = Integer.parseInt(customColor, 16) - 16777216;
			}
			else{
				if (currentVendor == VENDOR_VODAFONE){
					iColor = context.getResources().getColor(R.color.vf_separatorBar);
				}
			}

		} catch (Exception e) {
		}

		return iColor;
	}
	

	/**
	 * Ritorna il colore della barra di separazione delle thumbnail selezionate
	 * @param context
	 * @return
	 */
	public int getThumbnailBorderSelectedColor(Context context){
		// Shares the separator color, so changing one changes both.
		return getSeparatorBarColor(context);
	}

	/**
	 * Ritorna il colore della barra del titolo di default. <b>0</b>: uso colore nativo, altro: uso colore in esadecimale
	 * @param context
	 * @return
	 */
	public int getActionBarColor(Context context){
		int iColor = 0;
		try {
			// Cerca colore custom (esadecimale RRGGBB, reso opaco)
			String customColor = StringUtil.trim(AppParams.getInstance().getStringValue("guicustomactionbarcolor"));
			if (customColor.length()>0){
				// Worked example: "1A2B3C" parses to 1715004, minus 16777216 gives -15062212
				// (0xFF1A2B3C). Any 6-digit value lands in [-16777216, -1], so it never equals 0,
				// which stays reserved for the native color. Input that fails to parse is logged
				// and returns 0.
				iColor = Integer.parseInt(customColor, 16) - 16777216;
			}
		} catch (Exception E) {
			E.printStackTrace();
		}

		return iColor;
	}

	/**
	 * Ritorna la stringa del titolo di default dell'applicazione
	 * @param context
	 * @return
	 */
	public String getActionBarTitle(Context context){
		// A custom title takes precedence, then the vendor title, then the default app name. If
		// reading the custom value throws, the default is kept.
		String activityTitle = context.getString(R.string.appName);
		try {
			// Cerca titolo custom
			String customTitle = StringUtil.trim(AppParams.getInstance().getStringValue("guicustomactionbartitle"));
			if (customTitle.length()>0){
				activityTitle = customTitle;
			}
			else{
				if (currentVendor == VENDOR_VODAFONE){
					activityTitle = context.getString(R.string.vf_appName);
				}
			}
		} catch (Exception e) {
		}

		return activityTitle;
	}
	
	
	/**
	 * Ritorna icona OPEN-GREY
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconOpen(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_open_grey);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona BACK-GREY
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconBack(Context context){
		Drawable btnIcon = null;

		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_back_grey);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona FORWARD-GREY
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconForward(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_forward_grey);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona CANCEL-GREY
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconCancel(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_cancel_grey);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona ABOUT-GREY
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconAbout(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_about_grey);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona "Nuovo evento" (Calendar)
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconNewEvent(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_new_event);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona "BOTH" (Calendar)
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconCalendarBoth(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_both);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona "LIST" (Calendar)
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconCalendarList(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_list);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona "Calendar" (Calendar)
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconCalendar(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_calendar);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona CHART-GREY
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconChart(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_chart_grey);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona IMAGES-CROP-GREY
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconImagesCrop(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_images_crop_grey);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona IMPORT-EXPORT-GREY
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconImportExport(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_import_export_grey);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona SAVE-GREY
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconSave(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_save_grey);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona SETTINGS-GREY
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconSettings(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_settings_grey);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona SYNC-GREY
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconSync(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_sync_grey);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona UNDO-GREY
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconUndo(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_undo_grey);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	/**
	 * Ritorna icona BROWSER-GREY
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconBrowser(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_browser_grey);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}

	
	/**
	 * Ritorna icona SAVE-AS-DRAFT-GREY
	 * @param context
	 * @return
	 */
	public Drawable getMenuIconSaveAsDraft(Context context){
		Drawable btnIcon = null;
		
		try {
			btnIcon = context.getResources().getDrawable(R.drawable.ab_save_draft_grey);
		} catch (Exception e) {
		}
		
		return btnIcon;
	}
	
	
	
	
	/**
	 * Inner (non-static) class, so each instance holds its enclosing AppVendorCustomization.
	 * customizedValue is true when the bitmap was loaded from a file in the download folder.
	 */
	public class BitmapCustomization {
		private boolean customizedValue = false;
		private Bitmap value;
		public BitmapCustomization(boolean customizedValue, Bitmap value) {
			this.customizedValue = customizedValue;
			this.value = value;
		}
		public boolean isCustomizedValue() {
			return customizedValue;
		}
		public void setCustomizedValue(boolean customizedValue) {
			this.customizedValue = customizedValue;
		}
		public Bitmap getValue() {
			return value;
		}
		public void setValue(Bitmap value) {
			this.value = value;
		}
		
	}
	
}
