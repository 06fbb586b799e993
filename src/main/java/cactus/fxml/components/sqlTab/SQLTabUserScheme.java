/*
 * Editable scheme tab with a cube icon; by default it cannot be closed or renamed and starts
 * visible.
 */
package cactus.fxml.components.sqlTab;

public class SQLTabUserScheme extends SQLTab implements SQLTabScheme{
	
	static int customSchemeID = 0;
	
	/**
	 * This is the constructor for SQLTabUserScheme.
	 */
	public SQLTabUserScheme(){
		super();
	}
	
	@Override
	protected String suggestName() {
		// Yields "User scheme", then "User scheme (2)", "(3)"; SQLTab.resetSuggestNames sets the
		// counter back to 0.
		if(customSchemeID==0) {
			customSchemeID++;
			return "User scheme";
		}
		return "User scheme (" + (++customSchemeID)+")";
	}
	
	@Override
	protected String getLabelString() {
		return "USER SCHEME";
	}

	@Override
	public boolean getDefaultIsClosable() {
		return false;
	}

	@Override
	public boolean getDefaultIsHidden() {
		return false;
	}

	@Override
	public boolean getDefaultIsRenameable() {
		return false;
	}

	@Override
	protected String getDefaultLabelIconGlyphName() {
		return "CUBE";
	}
	
	@Override
	public SQLTabType getType() {
		return SQLTabType.UserScheme;
	}
}
