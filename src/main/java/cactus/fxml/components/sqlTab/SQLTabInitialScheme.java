/*
 * Tab holding the initial scheme, with a read-only code area and an anchor icon; by default it
 * cannot be closed or renamed and starts visible.
 */
package cactus.fxml.components.sqlTab;

public class SQLTabInitialScheme extends SQLTab implements SQLTabScheme{
	
	static int initialSchemeID = 0;

	/**
	 * This is the constructor for SQLTabInitialScheme.
	 */
	public SQLTabInitialScheme(){
		super();
		try {
			// Runs after super, because the code area exists only once the base constructor has
			// loaded the FXML.
			getSQLCodeArea().setEditable(false);	
		}
		catch (Exception e) {}		
	}
	
	@Override
	protected String suggestName() {
		// Names go "Initial scheme", then "Initial scheme (2)", "(3)": the first call sets the
		// counter to 1, and later calls pre-increment it.
		if(initialSchemeID==0) {
			initialSchemeID++;
			return "Initial scheme";
		}
		return "Initial scheme (" + (++initialSchemeID)+")";
	}
	
	@Override
	protected String getLabelString() {
		return "INITIAL SCHEME";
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
		return "ANCHOR";
	}
	
	@Override
	public SQLTabType getType() {
		return SQLTabType.InitialScheme;
	}

}
