package com.milador;

/**
 * class Version 
 */
public final class Version 
{

	/**
	 * Line terminator used only by the multi-line form of getVersion.
	 */
	static private final String CR = "\r\n";

	public static final String version = "NOT SPECIFIED";
	private static final class Patch
	  {
	  final String patchName;
	  final String[] classes;
	  public Patch(String patchName, String[] classes)
		 {
		 this.patchName = patchName;
		 this.classes = classes;
		 }
	  } // struct Patch
	/**
	 * Empty, so getVersion emits only the version element and isPatched returns false.
	 */
	public static final Patch[] patches = new Patch[] {
		};  
	
	private Version()
		{
		}; 

	/**
	 * @return the version and patches of this jar file on the xml form:
	 * <version name='VERSTR'>
	 *    <patch name='PATCH1'>
	 *       <class name='class1.java'/>
	 *       <class name='class2.java'/>
	 *       ...
	 *       <class name='classN.java'/>
	 *    </patch>
	 *    ...
	 *    <patch name='PATCHN'>
	 *       <class name='class1.java'/>
	 *       <class name='class2.java'/>
	 *       ...
	 *       <class name='classN.java'/>
	 *    </patch>
	 * </version>
	 */
	public static final String getVersion(boolean multiLine)
		{
		// With multiLine false, every delimiter and indent is dropped and the whole element comes
		// out on one line.
		String delim = (multiLine ? CR : "");
		StringBuffer sb = new StringBuffer();
		sb.append("<version name='").append(version).append("'>");
		sb.append(delim);
		for(int i=0; i<patches.length; i++) 
			{
			if(multiLine) sb.append("   ");
			sb.append("<patch name='");
			sb.append(patches[i].patchName).append("'>");
			sb.append(delim);
			for(int j=0; j<patches[i].classes.length; j++) 
				{
				// Class entries get seven spaces of indent, placing them under the three-space
				// patch lines.
				if(multiLine) sb.append("   ").append("    ");
				sb.append("<class name='");
				sb.append(patches[i].classes[j]).append("'/>");
				sb.append(delim);
				} // for
			if(multiLine) sb.append("   ");
			sb.append("</patch>");
			sb.append(delim);
			} // for
		sb.append("</version>");
		return sb.toString();
		} // getVersion
	
	/**
	 * @return true if "patches" array is non-empty
	 */
	public static final boolean isPatched()
		{
		return patches.length > 0;
		}
	
	/**
	 * prints the multi-line version string
	 */
	static public void main(String[] args)
	  {
	  System.out.println(getVersion(true));
	  }
}
