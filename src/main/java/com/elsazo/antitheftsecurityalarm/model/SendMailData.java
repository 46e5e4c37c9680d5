/*
 * A write-only request body: callers fill it through setters, and it is read only by
 * serialization. The field names, underscores included, are therefore the JSON keys the backend
 * receives, and renaming a field changes the request.
 */
package com.elsazo.antitheftsecurityalarm.model;

/**
 * Body of the backend's send-mail request; Gson writes it by these field names.
 */
public class SendMailData {

    private String ownerName;

    private String emailAddressPrimary;

    private String emailAddressSecondary;

    private String theft_base_64_string;

    /**
     * Stays false when setWithImage is never called.
     */
    private boolean withImage;

    private String mail_content;

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setEmailAddressPrimary(String emailAddressPrimary) {
        this.emailAddressPrimary = emailAddressPrimary;
    }

    public void setEmailAddressSecondary(String emailAddressSecondary) {
        this.emailAddressSecondary = emailAddressSecondary;
    }

    public void setTheft_base_64_string(String theft_base_64_string) {
        this.theft_base_64_string = theft_base_64_string;
    }

    public void setWithImage(boolean withImage) {
        this.withImage = withImage;
    }

    public void setMail_content(String mail_content) {
        this.mail_content = mail_content;
    }
}
