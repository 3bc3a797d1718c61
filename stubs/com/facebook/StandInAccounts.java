// Plain stand-in for the Facebook accounts behind the sign-in service (the Facebook sign-in
// service cannot be had here): a small fixed table of accounts. The stand-in LoginButton signs in
// as the account named by the system property "facebook.account"; the replacement REST server
// reads the same table to learn a new profile's first name and gender, as the real server asked
// Facebook.
package com.facebook;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInAccounts {

    /** System property naming the account id a run signs in as, e.g. -Dfacebook.account=1001. */
    public static final String ACCOUNT_PROPERTY = "facebook.account";

    /** One stand-in account. gender is "MALE" or "FEMALE" (the GenderOption names). */
    public static final class Account {
        public final String id;
        public final String firstName;
        public final String gender;

        Account(String id, String firstName, String gender) {
            this.id = id;
            this.firstName = firstName;
            this.gender = gender;
        }
    }

    private static final Map<String, Account> ACCOUNTS;

    static {
        Map<String, Account> accounts = new LinkedHashMap<String, Account>();
        add(accounts, "1001", "Anna", "FEMALE");
        add(accounts, "1002", "Ben", "MALE");
        add(accounts, "1003", "Clara", "FEMALE");
        add(accounts, "1004", "David", "MALE");
        add(accounts, "1005", "Emma", "FEMALE");
        add(accounts, "1006", "Frank", "MALE");
        add(accounts, "1007", "Grace", "FEMALE");
        add(accounts, "1008", "Henry", "MALE");
        add(accounts, "1009", "Iris", "FEMALE");
        add(accounts, "1010", "James", "MALE");
        add(accounts, "1011", "Kate", "FEMALE");
        add(accounts, "1012", "Leo", "MALE");
        ACCOUNTS = Collections.unmodifiableMap(accounts);
    }

    private StandInAccounts() {
    }

    private static void add(Map<String, Account> accounts, String id, String firstName, String gender) {
        accounts.put(id, new Account(id, firstName, gender));
    }

    /**
     * @return the account with this id, or null when the id is null or not in the table.
     */
    public static Account find(String id) {
        return id == null ? null : ACCOUNTS.get(id);
    }

    /**
     * @return the account named by the system property "facebook.account", or null when the
     *         property is unset or names no account in the table.
     */
    public static Account signedInAccount() {
        return find(System.getProperty(ACCOUNT_PROPERTY));
    }
}
