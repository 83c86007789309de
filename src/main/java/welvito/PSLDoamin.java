package welvito;

import com.google.common.net.InternetDomainName;

public class PSLDoamin {
    String domain = "";
    String subDomain = "";
    String source = "";
    boolean path = false;

    public PSLDoamin(String hosString) {
        // Throws IllegalArgumentException for a host that is not a valid domain name.
        InternetDomainName inet = InternetDomainName.from(hosString);
        if ( inet.isUnderPublicSuffix() ) {
            domain = inet.topPrivateDomain().toString();
            subDomain = getSubdomain(inet, hosString);
            if ( subDomain.equals("www") || subDomain.equals("www2")) {
                subDomain = "";
            }
        } else {
            // Hosts without a registrable domain under a known public suffix ("localhost", "co.uk")
            // are kept whole, leaving the subdomain empty.
            domain = hosString;
        }
    }

    public PSLDoamin(String domainStr, String subDomainStr, String source, boolean path) {
        domain = domainStr;
        subDomain = subDomainStr;
        this.source = source;
        this.path = path;
    }

    private static String getSubdomain(final InternetDomainName inet, final String hosString) {
        String sub = "";
        String[] strArray = hosString.split("\\.");
        // Only the first label is kept when the host has labels before its registrable domain, so
        // "a.b.example.com" gives "a" and "example.co.uk" gives "".
        if ( strArray.length > inet.topPrivateDomain().parts().size() ) {
            sub = inet.parts().get(0);
        }
        return sub;
    }

    public String getDomain() {
        return domain;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getSource() {
        return source;
    }

    public boolean isPath() {
        return path;
    }

    public String toString() {
        return "domain:"+getDomain()+" subdomain"+getSubDomain();
    }
}
