package fr.lorlerex.ldap;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.naming.NamingException;

public class ExportHelper {

	/**
	 * Writes one CSV line per unit, fields separated by ';' and lines ended by '\n'. Field values
	 * are written as they come, so a ';' inside a value shifts the columns and a null field is
	 * written as the text "null", but for a missing name, which is left empty.
	 */
	public static void exportUnites(File outputfile) throws NamingException, IOException{
		UniteBean[] unites = LdapClientHelper.getUnites();
		FileWriter fileWriter = new FileWriter(outputfile);
		StringBuffer csvLine = new StringBuffer();
		
		try {
			for (int i = 0; i < unites.length; i++) {
				UniteBean unite = unites[i];
				csvLine.setLength(0);
				String cn = toIso885915(unite.getCn());
			
				csvLine.append(unite.getService())
						.append(";")
						.append(cn)
						.append(";")
						.append(unite.getMail())
						.append(";")
						.append(unite.getTelephonenumber())
						.append(";")
						.append(unite.getL())
						.append("\n");
				fileWriter.write(csvLine.toString());
			}
		} finally {
			fileWriter.close();
		}
	}

	/**
	 * Writes one "locality;postal address" line per site. A site without a postal address gets an
	 * empty second field.
	 */
	public static void exportSites(File outputfile) throws NamingException, IOException{
		SiteBean[] sites = LdapClientHelper.getSites();
		FileWriter fileWriter = new FileWriter(outputfile);
		StringBuffer csvLine = new StringBuffer();
		try {
			for (int i = 0; i < sites.length; i++) {
				SiteBean site = sites[i];
				csvLine.setLength(0);
				String postalAddress = toIso885915(site.getPostaladdress());
			
				csvLine.append(site.getL())
						.append(";")
						.append(postalAddress)
						.append("\n");
				fileWriter.write(csvLine.toString());
			}
		} finally {
			fileWriter.close();
		}
	}
	
	/**
	 * Encodes the value as ISO-8859-15 and back, so each character outside it becomes '?', then
	 * turns every '?' into 'é'. This also changes any '?' that was really in the value. A missing
	 * value gives "".
	 */
	private static String toIso885915(String value) throws IOException {
		return value == null ? "" : new String(value.getBytes("ISO-8859-15"), "ISO-8859-15").replace('?', '\u00e9');
	}

	/**
	 * Point d'entree de la ligne de commande
	 */
	public static void main(String[] args) throws NamingException, IOException {

		// Exactly two arguments, a type and an output path, are expected. Anything else prints the
		// usage and exits normally.
		if (args.length != 2){
			showUsage();
			return;
		}
			
		String type = args[0];
		String path = args[1];

		if ("UNITE".equals(type)){
			exportUnites(new File(path));
		}
		else if ("SITE".equals(type)){
			exportSites(new File(path));
		}
		else if ("USER".equals(type)){
			// USER ignores the path argument and prints, for one fixed uid, the entries found.
			UserBean[] beans = LdapClientHelper.searchFromUid("admq2");
			for (int i = 0; i < beans.length; i++) {
				UserBean bean = beans[i];
				System.out.println("cn : " + bean.getCn());
				System.out.println("givenname : " + bean.getGivenname());
				System.out.println("mail : " + bean.getMail());
			}
		}
		else{
			showUsage();
		}

	}

	private static void showUsage() {
		System.out.println("Usage : java fr.lorlerex.ldap.ExportHelper <UNITE | SITE> <output_file>");
	}
}
