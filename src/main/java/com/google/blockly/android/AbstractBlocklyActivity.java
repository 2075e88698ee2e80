package com.google.blockly.android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;

import com.briritor.kernel.base.BaseActivity;
import com.google.blockly.android.codegen.CodeGenerationRequest;
import com.google.blockly.android.codegen.LanguageDefinition;
import com.google.blockly.android.codegen.MulitiLanguageDefine;
import com.google.blockly.android.control.BlocklyController;
import com.google.blockly.android.enums.GrapInvokerState;
import com.google.blockly.model.BlocklySerializerException;
import com.google.blockly.model.DefaultBlocks;
import com.google.blockly.utils.BlockLoadingException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public abstract class AbstractBlocklyActivity extends BaseActivity {
  // Helpers
  protected BlocklyActivityHelper mBlocklyActivityHelper;
  protected Button mReturnBtn  ;
  // Nav Drawer Stuff
  protected ActionBarDrawerToggle mDrawerToggle;
  private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

  // Tracks whether the user has memorized the content of the app drawer.
  private boolean mUserLearnedDrawer;


  protected Button mPlayBtn;


  private static final String TAG = "AbstractBlocklyActivity";

  /**
   * Creates the workspace, toolbox, and flyouts, and loads variables and blocks
   * from Bundle if saved or preset assets.
   *
   * @param savedInstanceState {@link Bundle} of previously saved state, if any.
   *     It is simply passed along to BlocklyController#onRestoreSnapshot().
   */

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    // Every later step in onCreate calls through the helper, so it must exist before the factory,
    // toolbox or workspace are touched.
    mBlocklyActivityHelper = onCreateActivityHelper();
    if (mBlocklyActivityHelper == null) {
      throw new IllegalStateException("BlocklyActivityHelper is null. "
          + "onCreateActivityHelper must return a instance.");
    }

    // The block factory is set up before the toolbox is reloaded and before any workspace is
    // restored.
    resetBlockFactory();
    configureCategoryFactories();
    reloadToolbox();

    boolean loaded = false;
    // Restore order is snapshot first, then the autosave file, then the initial workspace. If this
    // returns false, both the snapshot and the autosave are skipped and the initial workspace is
    // always loaded.
    if (checkAllowRestoreBlocklyState(savedInstanceState)) {
      if (getController().onRestoreSnapshot(savedInstanceState)) { // From snapshot...
        loaded = true;

      } else {
        // From autoload workspace...
        loaded |= onAutoload();
      }
    }

    if (!loaded) {
      // from initial workspace
      onLoadInitialWorkspace();
    }


  }

  protected BlocklyActivityHelper onCreateActivityHelper() {
    return new BlocklyActivityHelper(this, getSupportFragmentManager());
  }

  @Override
  protected int getContentViewLayoutID() {
    return R.layout.activity_graphic_programming;
  }

  /**
   * @return The {@link BlocklyController} for this {@code BlocklyActivity}.
   */
  public final BlocklyController getController() {
    // Valid only after onCreate has assigned the helper.
    return mBlocklyActivityHelper.getController();
  }

  /**
   * Saves the workspace snapshot into the given {@link Bundle}.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    // The snapshot written here is what onRestoreSnapshot reads back in onCreate.
    getController().onSaveSnapshot(bundle);
  }

  /**
   * Restores the action bar title.
   */
  protected void restoreActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setTitle(getWorkspaceTitle());
    }
  }

  // Activity lifecycle
  @Override
  protected void onResume() {
    super.onResume();

    mBlocklyActivityHelper.onResume();
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    mBlocklyActivityHelper.onRestart();
  }

  @Override
  protected void onStart() {
    super.onStart();

    mBlocklyActivityHelper.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();

    mBlocklyActivityHelper.onStop();
  }

  @Override
  protected void onPause() {
    super.onPause();

    mBlocklyActivityHelper.onPause();

    // Autosave.
    onAutosave();
  }

  /**
   * Loads an initial workspace upon activity startup.  If either {@code savedInstanceState} or
   * autoload are present, this code will not happen.
   *
   */
  protected void onLoadInitialWorkspace() {
    onInitBlankWorkspace();
    // Flyouts are closed after the initial workspace is set up.
    getController().closeFlyouts();
  }

  /**
   * Called if no state needs to be resumed.  Initialize whatever state is needed to set up
   * a blank workspace and start building blocks.
   * <p/>
   * Default call does nothing.  Specific applications could load a tutorial or starting set of
   * blocks.
   */
  protected void onInitBlankWorkspace() {
    // Default do nothing.
  }

  protected void onRunCode() {
    mBlocklyActivityHelper.requestCodeGeneration(
        getBlockGeneratorLanguage(),
        getBlockDefinitionsJsonPaths(),
        getGeneratorsJsPaths(),
        getLanguageStr(),
        getCodeGenerationCallback());
  }

  /**
   * Loads the workspace contents.
   */
  public void onLoadWorkspace() {
    mBlocklyActivityHelper.loadWorkspaceFromAppDirSafely(getWorkspaceSavePath());
  }

  /**
   * Saves the workspace contents as a single xml file in the app directory. Any existing workspace
   * file with the same name ({@link #getWorkspaceSavePath}) is overwritten.
   */
  public void onSaveWorkspace() {
    mBlocklyActivityHelper.saveWorkspaceToAppDirSafely(getWorkspaceSavePath());
  }

  /**
   * Clears the workspace contents, and leaves the workspace empty.
   */
  public void onClearWorkspace() {
    getController().resetWorkspace();
    // Re-runs the blank-workspace setup so any starting blocks a subclass adds come back after the
    // clear.
    onInitBlankWorkspace();
  }

  /**
   * Loads the on-board workspace snapshot (such as autosaved workspace).
   *
   * @return true if the workspace was loaded without error.
   */
  protected boolean onAutoload() {
    final String fileName = getWorkspaceAutosavePath();
    try {
      mBlocklyActivityHelper.loadWorkspaceFromAppDir(fileName);
      return true;
    } catch (FileNotFoundException e) {
      // Nothing to load, do nothing.
    } catch (BlockLoadingException | IOException e) {
      Log.e(TAG, "Failed to load workspace", e);

      // Clears any partly loaded blocks so the fallback initial workspace starts empty.
      getController().resetWorkspace();

      // Try to remove any corrupted workspace save.
      if (!getFileStreamPath(fileName).delete()) {
        Log.e(TAG, "Failed to delete corrupted autoload workspace: " + fileName);
      }
    }
    return false;
  }

  /**
   * Writes the current workspace to internal storage.
   */
  protected void onAutosave() {
    String fileName = getWorkspaceAutosavePath();

    try {
      mBlocklyActivityHelper.saveWorkspaceToAppDir(fileName);
    } catch (FileNotFoundException | BlocklySerializerException e) {
      Log.e(TAG, "Failed to autosaving workspace.", e);
    }
  }

  protected boolean checkAllowRestoreBlocklyState(Bundle savedInstanceState) {
    return true;
  }

  /**
   * Callback for back button.  Will close nav drawer if it is open (by returning {@code true}),
   * or close any open flyout in the workspace (by calling
   * {@link BlocklyActivityHelper#onBackToCloseFlyouts()}) or exit.
   */
  @Override
  public void onBackPressed() {
    // Short-circuits: flyouts are closed only if the nav menu did not consume the press, and the
    // activity exits only if neither did.
    if (!onBackToCloseNavMenu() && !mBlocklyActivityHelper.onBackToCloseFlyouts()) {
      super.onBackPressed();
    }
  }

  protected boolean onBackToCloseNavMenu() {
    return false;
  }

  /** If not null, called to populate content. */
  protected View onCreateAppNavigationDrawer() {
    return null;
  }


  /**
   * Builds the set of available blocks from the JSON definition files.
   */
  protected void resetBlockFactory() {
    mBlocklyActivityHelper.resetBlockFactory(getBlockDefinitionsJsonPaths());

    configureBlockExtensions();
    configureMutators();
    configureCategoryFactories();
  }

  /**
   * Sets up the {@link com.google.blockly.model.BlockFactory} with custom extensions.
   */
  protected void configureBlockExtensions() {
    mBlocklyActivityHelper.configureExtensions();
  }

  /**
   * Sets up the {@link com.google.blockly.model.BlockFactory} with custom mutators.
   */
  protected void configureMutators() {
    mBlocklyActivityHelper.configureMutators();
  }

  protected void configureCategoryFactories() {
    mBlocklyActivityHelper.configureCategoryFactories();
  }

  /**
   * Clears and reloads the toolbox contents.
   */
  protected void reloadToolbox() {
    mBlocklyActivityHelper.reloadToolbox(getToolboxContentsXmlPath());
  }

  // Localized resource lookups
  /**
   * @return A localized string for the title of this activity.
   */
  @NonNull
  protected CharSequence getWorkspaceTitle() {
    return getTitle();
  }

  @NonNull
  protected MulitiLanguageDefine getLanguageStr(){
    return MulitiLanguageDefine.Multi_LANGUAGE_DEFINITION;
  }

  /**
   * @return Path of the xml file with the toolbox contents.
   */
  @NonNull
  protected abstract String getToolboxContentsXmlPath();

  /**
   * @return The path of the workspace file to auto-save to and load from by default.
   */
  @NonNull
  protected String getWorkspaceAutosavePath() {
    return "autosave_workspace.xml";
  }

  /**
   * @return The path of the workspace file to save to and load from by default.
   */
  @NonNull
  protected String getWorkspaceSavePath() {
    return "workspace.xml";
  }

  @NonNull
  protected abstract List<String> getBlockDefinitionsJsonPaths();

  /**
   * Gets the javascript generator "language" to use for code generation.
   *
   * @return The {@link LanguageDefinition} for the selected language.
   */
  @NonNull
  protected LanguageDefinition getBlockGeneratorLanguage() {
    return DefaultBlocks.LANGUAGE_DEFINITION;
  }
  @NonNull
  protected abstract List<String> getGeneratorsJsPaths();


  @NonNull
  protected abstract CodeGenerationRequest.CodeGeneratorCallback getCodeGenerationCallback();





  protected View onCreateContentView(int layoutResID) {
    return getLayoutInflater().inflate(R.layout.activity_graphic_programming, null);
  }

  @Override protected void setStatusBarColor() {
    // Hides the status bar by making the window fullscreen.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Override public void doTrans() {

  }

  @Override public void initData() {
    mPlayBtn =(Button) findViewById(R.id.btn_play);
    initSpinAnimation();
    mPlayBtn.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
         // Taps are ignored while no device is connected, and also when the invoker is neither
         // idle nor running JS.
         if(isConnectDevice()){
           if(isGraphInvokerIdle()){
             mBlocklyActivityHelper.setPlaying(true);
             mPlayBtn.setBackgroundResource(R.drawable.blockly_loading);
             mPlayBtn.startAnimation(spinAnimation);
             // The invoker state is set before code generation is requested.
             setX9GraphInvokerState(GrapInvokerState.ENDODE);

             onRunCode();
           }else if(isRunJs()){
             mBlocklyActivityHelper.setPlaying(false);
             mPlayBtn.setBackgroundResource(R.drawable.x9_graphic_selector);
             spinAnimation.cancel();
             // Stopping restores the idle button look and cancels the spinning animation before
             // the work thread is released.
             releaseWorkThread();

           }
         }


       }
    });

    mReturnBtn = (Button) findViewById(R.id.return_btn);
    mReturnBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The work thread is released before the activity finishes.
        releaseWorkThread();
        finish();
      }
    });


  }
  protected RotateAnimation spinAnimation;
  private void initSpinAnimation(){
    // Spins the button a full turn around its own center. Repeat count Animation.INFINITE
    // with a 1000 ms duration and a linear interpolator gives one steady turn per second until
    // cancel() is called.
    spinAnimation =  new RotateAnimation(0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    spinAnimation.setRepeatCount(Animation.INFINITE);
    spinAnimation.setDuration(1000);
    spinAnimation.setInterpolator(new LinearInterpolator());
    spinAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {

      }

      @Override public void onAnimationEnd(Animation animation) {

      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });
  }
  public abstract boolean isGraphInvokerIdle();
  public abstract boolean isConnectDevice();
  public abstract boolean isRunJs();
  public abstract void setX9GraphInvokerState(GrapInvokerState mCurrentstate);
  public abstract void releaseWorkThread();
  /**
   * Returns the play button to its idle look and stops work. Unlike the stop path in the play
   * button handler, it does not call setPlaying(false).
   */
  public void disConnectInterrupted(){
    mPlayBtn.setBackgroundResource(R.drawable.x9_graphic_selector);
    spinAnimation.cancel();
    releaseWorkThread();
  }
}
