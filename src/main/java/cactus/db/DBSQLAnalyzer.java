package cactus.db;

import java.util.LinkedList;

class DBSQLAnalyzer {

	static LinkedList<String> separateSQLStatements(String sqlScript,char delimeter) {
		LinkedList<String> result = new LinkedList<>();

		if(sqlScript==null) return result;

		StringBuilder sb=new StringBuilder(sqlScript.length());
		boolean inString=false;
		for(int i=0;i<sqlScript.length();i++) {
			char chr=sqlScript.charAt(i);
			//-- comment
			try {
				if(inString==false && chr=='-' ) {
					// A '-' or '/' as the last character makes charAt(i+1) throw; the catch keeps
					// it as a plain character.
					if('-'==sqlScript.charAt(i+1)) {//--
						for(;i<sqlScript.length() && sqlScript.charAt(i)!='\n';i++);
						i--; // the newline ends the comment and still separates the text around it
						continue;
					}
				}

				// /* */
				if(inString==false && '/'==chr) {
					if('*'==sqlScript.charAt(i+1)) {
						for(i=i+3;i<sqlScript.length() && (sqlScript.charAt(i-1)!='*' || sqlScript.charAt(i)!='/');i++);
						continue;
					}
				}
				
				if(chr=='\'') {
					if(inString==true && i!=sqlScript.length()-1) {
						if('\''!=sqlScript.charAt(i+1)) {
							inString=false;
						}
						else // an escaped quote '' stays inside the string
							sb.append(sqlScript.charAt(i++));
					}
					else
						inString=!inString;
				}
			}
			catch(Exception ignored){;}

			if (inString == false && chr == delimeter && sb.length()>0) {
				String s = sb.toString().trim();
				if (s.isEmpty() == false) {
					result.add(s);
				}
				sb.delete(0,sb.length());
			}
			else  {
				if(chr=='\n' || chr=='\r')
					sb.append(' ');
				else
					sb.append(chr);
			}
		}
		// A last statement without a trailing delimiter is still returned.
		if(sb.length()>0) {
			String s=sb.toString().trim();
			if(s.isEmpty()==false) {
				result.add(s);
			}
			sb.delete(0,sb.length());
		}
		return result;
	}


}
