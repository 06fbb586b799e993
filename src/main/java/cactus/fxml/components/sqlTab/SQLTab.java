/*
 * Abstract editor tab for one SQL script or scheme; subclasses supply its name pattern, label,
 * icon and default flags. The constructor loads the FXML content and draws suggested names until
 * one is free in a static, case-insensitive pool shared by all tabs. It then wires up closing,
 * renaming, label placement and text-change notifications. Closing asks for confirmation and
 * renaming opens a modal window. Tabs round-trip through JSON, and instantiate picks the subclass
 * from the stored type.
 */
package cactus.fxml.components.sqlTab;

import cactus.ApplicationContext;
import cactus.fxml.components.messageBox.MessageBox;
import cactus.fxml.components.sqlCodeArea.SQLCodeArea;
import cactus.fxml.renameWindow.RenameWindow;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.DefaultProperty;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.Tab;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.fxmisc.flowless.VirtualizedScrollPane;
import org.json.JSONObject;

@DefaultProperty("extension")
public abstract class SQLTab extends Tab{
	private final int LABEL_WIDTH = 115;

	/**
	 * Holds the lower-cased name of every open tab, so names are unique regardless of case; for
	 * example, "User Scheme" collides with "user scheme".
	 */
	private static final LinkedList<String> _poolNames = new LinkedList<>();

	public static void resetSuggestNames() {
		SQLTabUserScript.userScriptID = 0;
		SQLTabInitialScheme.initialSchemeID = 0;
		SQLTabUserScheme.customSchemeID = 0;
		_poolNames.clear();
	}
	
	protected abstract String suggestName();
	protected abstract String getLabelString();
	public abstract boolean getDefaultIsClosable();
	public abstract boolean getDefaultIsHidden();
	public abstract boolean getDefaultIsRenameable();
	protected abstract String getDefaultLabelIconGlyphName();
	public abstract SQLTabType getType();
	
	private String _name;
	protected boolean isRenameable;
	protected boolean isClosable;
	protected boolean isHidden;
	private SQLCodeArea _sqlCodeArea = null;
	
	private final List<ITextChanged_SQLTab> TextChanged_SQLTabListeners = new LinkedList<>();

	private ScrollBar verticalScrollBar;
	private Label label;

	public SQLTab(){
		try {
			FXMLLoader loader = ApplicationContext.get().getComponentFXMLLoader("sqlTab");
			loader.setController(this);
			setContent(loader.load());
			
			setOnSelectionChanged(event -> updateLabelPosition());
						
			String n;
			// suggestName runs inside this constructor, before subclass instance fields are set,
			// so subclasses keep their counters in static fields.
			do{n = suggestName();} while(checkNameIsInUse(n));
			setName(n);
			// setName must come before initRenameAndDeleteOptions, which attaches the double-click
			// handler to the graphic that setName creates.
			setIsClosable(getDefaultIsClosable());
			// setIsHidden calls getSQLCodeArea, which caches the code area; the text listener
			// below reads that cached field directly.
			setIsHidden(getDefaultIsHidden());
			setIsRenameable(getDefaultIsRenameable());
			initRenameAndDeleteOptions();
			setLabelIcon(getDefaultLabelIconGlyphName());
			label = (Label)(getContent().lookupAll("#tabLabel").toArray()[0]);
			label.setText(getLabelString());
			VirtualizedScrollPane scrollPane = (VirtualizedScrollPane)(getContent().lookupAll("#scrollPane").toArray()[0]);
			verticalScrollBar = getVerticalScrollbarOnScrollPane(scrollPane);	
			// The scroll bar appears and disappears as the script grows or shrinks, and the label
			// must shift with it.
			verticalScrollBar.visibleProperty().addListener((observable, oldValue, newValue) -> updateLabelPosition());
			_sqlCodeArea.textProperty().addListener((observable, oldValue, newValue) -> TextChanged_SQLTab());
		} catch (Exception e) {}
	}
	
	private void initRenameAndDeleteOptions() {
		setOnCloseRequest(event -> {
			// The close request is always consumed, so the tab pane never removes the tab by
			// itself; runCloseOption decides and does the removal.
			runCloseOption();
			event.consume();
		});

		getGraphic().setOnMouseClicked(event -> {
			if(event.getClickCount()==2) runRenameOption();
		});
		
		ContextMenu menu =  new ContextMenu();
			MenuItem itemRename = new MenuItem("Rename");
			itemRename.setOnAction(t -> runRenameOption());
			menu.getItems().add(itemRename);
			
			MenuItem itemClose = new MenuItem("Close");
			itemClose.setOnAction(t -> runCloseOption());
			menu.getItems().add(itemClose);
		setContextMenu(menu);	
		
	}

	private ScrollBar getVerticalScrollbarOnScrollPane(Node scrollPane) {
		for(Node n: scrollPane.lookupAll(".scroll-bar")){ 
			if(n instanceof ScrollBar){
				ScrollBar bar = (ScrollBar) n;
				if(bar.getOrientation().equals(Orientation.VERTICAL)) return bar;
			}
		}
		return null;
	}

	public void updateLabelPosition() {
		// Deferred so the scroll bar's width and visibility reflect the current layout. Example
		// with a 12-pixel bar: when it is shown the label gets width 115 and right anchor 11; when
		// it is hidden the label gets width 127 and right anchor -1.
		Platform.runLater(()->{
			if(verticalScrollBar.isVisible()){
				label.setPrefWidth(LABEL_WIDTH);
				AnchorPane.setRightAnchor(label, verticalScrollBar.getWidth()-1);				
			}else{
				label.setPrefWidth(LABEL_WIDTH + verticalScrollBar.getWidth());
				AnchorPane.setRightAnchor(label, -1.0);				
			}	
		});		
	}

	public static boolean checkNameIsInUse(String name) {
		if(name==null) return false;
		String lname = name.toLowerCase();
		for(String s : _poolNames)
			if(s.equals(lname)) return true;
		return false;
	}
	
	public boolean getIsRenameable(){return isRenameable;}
	public void setIsRenameable(boolean isRenameable) {this.isRenameable = isRenameable;}

	public boolean getIsClosable(){return isClosable;}
	public void setIsClosable(boolean isClosable) {
		this.isClosable = isClosable;
		setClosable(isClosable);
	}

	public boolean getIsHidden(){return isHidden;}
	public String getName() {return _name;}
	
	void setIsHidden(boolean isHidden) {
		this.isHidden = isHidden;
		getSQLCodeArea().setVisible(!isHidden);
		updateLabelPosition();
	}

	public String getSelectedSQL(){
		// A selection must be at least two characters long to run on its own; otherwise the whole
		// script is returned.
		if(getSQLCodeArea().getSelection().getLength()>1)
			return getSQLCodeArea().getSelectedText();
		return getSQL();
	}
	
	public String getSQL(){
		return getSQLCodeArea().getText();
	}

	public void setSQL(String sql){
		if(sql == null) sql = "";
		// Example: "select 1" becomes "select 1\n", while an empty or null script stays empty.
		if(!sql.isEmpty() && !sql.endsWith("\n")) sql += "\n";
		getSQLCodeArea().replaceText(sql);
	}

	protected void setLabelIcon(String glyphName){
		// This is the label inside the content, not the tab-header label built in setName; a null
		// or empty glyph name removes its icon.
		Label label = (Label)(getContent().lookup("#tabLabel"));
		if(glyphName != null && !glyphName.isEmpty()){
			FontAwesomeIconView iconView = new FontAwesomeIconView();
			iconView.setGlyphName(glyphName);
			iconView.setGlyphSize(13); 
			label.setGraphic(iconView);
		}else{
			if(label.getGraphic() != null) label.setGraphic(null);
		}
	}
	
	protected SQLCodeArea getSQLCodeArea(){
		if(_sqlCodeArea != null) return _sqlCodeArea;
		
		_sqlCodeArea = (SQLCodeArea)(getContent().lookupAll("#sqlCodeArea").toArray()[0]);		
		
		return _sqlCodeArea;
	}
	
	public final void setName(String name) {
		// The old name is released before the new one is taken, so renaming a tab to its current
		// name leaves a single entry.
		if(_name != null) _poolNames.remove(_name.toLowerCase());
		_name = name;
		_poolNames.add(name.toLowerCase());
		// The header graphic is built once, on the first call from the constructor; later calls
		// only change its text.
		if(getGraphic()==null){
			FontAwesomeIconView iconView = new FontAwesomeIconView();
			iconView.setGlyphName(getDefaultLabelIconGlyphName());
			iconView.setGlyphSize(13);
			Label label = new Label(name);
			label.setGraphic(iconView);
			setGraphic(label);
		}else{
			((Label)getGraphic()).setText(name);
		}
	}

	public synchronized void addListenerTextChanged_SQLTab(ITextChanged_SQLTab listener){
		if(!TextChanged_SQLTabListeners.contains(listener)) TextChanged_SQLTabListeners.add(listener);
	}
	
	public synchronized void removeListenerTextChanged_SQLTab(ITextChanged_SQLTab listener){
		TextChanged_SQLTabListeners.remove(listener);
	}
	
	void TextChanged_SQLTab(){
		// Each listener's exception is swallowed so that one failing listener does not stop the
		// rest.
		TextChanged_SQLTabListeners.forEach((x) -> {try{x.TextChanged_SQLTab(this);}catch (Exception e) {}});
	}
	
	public JSONObject getJSON(){
		JSONObject JSONTab = new JSONObject();
		JSONTab.put("type", getType().toString());
		JSONTab.put("name", getName());
		JSONTab.put("closable", getIsClosable());
		JSONTab.put("hidden", getIsHidden());
		JSONTab.put("renameable", getIsRenameable());
		JSONTab.put("script", getSQL());
		return JSONTab;
	}
	
	protected void instantiateFromJSON(JSONObject json){
		// setName does not consult the pool, so the stored name replaces the suggested one even if
		// another tab already uses it; the suggested name is released, but its counter stays
		// advanced.
		setName((String)json.get("name"));
		setIsClosable((boolean)json.get("closable"));
		setIsHidden((boolean)json.get("hidden"));
		setIsRenameable((boolean)json.get("renameable"));
		setSQL((String)json.get("script"));
	}
	
	/**
	 * Instantiates an appropriate SQLTab by the type stored in the specified JSON.
	 */
	public static SQLTab instantiate(JSONObject json){
		SQLTab tab;
		// The stored type must match an SQLTabType constant name exactly, as written by getJSON.
		switch(SQLTabType.valueOf((String)json.get("type"))){
			case InitialScheme: tab = new SQLTabInitialScheme();break;
			case UserScheme: tab = new SQLTabUserScheme(); break;
			case UserScript: tab = new SQLTabUserScript();break;
			default: return null;
		}
		tab.instantiateFromJSON(json);
		return tab;
	}

	public void requestCodeAreaFocus() {
		_sqlCodeArea.requestFocus();		
	}

	public void runCloseOption(){
		if(!getIsClosable())
		{
			MessageBox.ShowInformation("Option is disabled.");
			return;
		}

		// Only a script with non-blank text asks for confirmation; any answer but YES, including a
		// dialog closed without one, keeps the tab.
		if(!getSQL().trim().isEmpty()){
			ButtonType answer = MessageBox.ShowInformationWithYesNo("Are you sure you want to close the tab?", "Closing tab");
			if(answer != ButtonType.YES) return;
		}
		
		getTabPane().getTabs().remove(this);
		ApplicationContext.get().setHasChange(true);
		// Frees the name so a later tab can reuse it.
		if(getName() != null) _poolNames.remove(getName().toLowerCase());
	}
	
	public void runRenameOption(){
		if(!isRenameable)
		{
			MessageBox.ShowInformation("Option is disabled.");			
			return;
		}
		
		try{
			FXMLLoader loader = ApplicationContext.get().getWindowFXMLLoader("renameWindow");
			Parent root = loader.load();
			((RenameWindow)(loader.getController())).setSQLTab(this);
			
			Scene scene = new Scene(root);
			Stage stage = new Stage();
			stage.initModality(Modality.APPLICATION_MODAL);
			stage.initStyle(StageStyle.UTILITY);
			stage.setTitle("Renaming script");
			stage.setResizable(false);
			stage.setScene(scene);
			// show returns immediately; the rename window works on this tab through setSQLTab.
			stage.show();
		} catch (IOException e) {}
	}
}
