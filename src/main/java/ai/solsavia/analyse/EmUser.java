/*
 * EmUser gathers profile fields such as names, gender, email, phone and birth date through chained
 * setters and sends them as one #user_set operation. setEmail checks the address against
 * AppIntentUtils.EMAIL_PATTERN before storing it. The other setters store their values unchecked.
 * track() runs on the calling thread, writes only the fields that were set, and passes them to
 * AnalyseManager.userOperation.
 */
package ai.solsavia.analyse;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.code.AppIntentUtils;
import ai.solsavia.code.StringBuilderUtils;
import ai.solsavia.common.log.DevLogKt;

import java.util.Date;

import org.json.JSONObject;

public class EmUser {

    /**
     * These are the integer codes behind Gender; value() returns them, and Gender.of maps them
     * back.
     */
    public static class GenderValue {
        private GenderValue() {
        }

        public static final int UNKNOWN = 0;
        public static final int MALE = 1;
        public static final int FEMALE = 2;
        public static final int OTHER = 3;
    }

    public enum Gender {
        /**
         * Unknown
         */
        UNKNOWN(GenderValue.UNKNOWN),
        /**
         * Male
         */
        MALE(GenderValue.MALE),
        /**
         * Female
         */
        FEMALE(GenderValue.FEMALE),
        /**
         * Other
         */
        OTHER(GenderValue.OTHER);

        private final int value;

        Gender(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Any code outside 1 to 3 falls to UNKNOWN. For example, of(2) gives FEMALE, while of(0)
         * and of(7) both give UNKNOWN.
         */
        public static Gender of(int value) {
            switch (value) {
                case GenderValue.MALE:
                    return MALE;
                case GenderValue.FEMALE:
                    return FEMALE;
                case GenderValue.OTHER:
                    return OTHER;
                default:
                    return UNKNOWN;
            }
        }
    }

    private String mFirstName;
    private String mLastName;
    private String mFullName;
    private Gender mGender;
    private String mEmail;
    private String mPhone;
    private Date mDateOfBirth;

    public EmUser setFirstName(String firstName) {
        mFirstName = firstName;
        return this;
    }

    public EmUser setLastName(String lastName) {
        mLastName = lastName;
        return this;
    }

    public EmUser setFullName(String fullName) {
        mFullName = fullName;
        return this;
    }

    public EmUser setGender(Gender gender) {
        mGender = gender;
        return this;
    }

    /**
     * A rejected email is only logged, and mEmail keeps any earlier valid value. Passing a bad
     * address therefore never clears a stored email.
     */
    public EmUser setEmail(String email) {
        // A null email or any failure while matching counts as invalid
        boolean valid = false;
        if (email != null) {
            try {
                valid = AppIntentUtils.EMAIL_PATTERN.matcher(email).matches();
            } catch (Throwable t) {
                valid = false;
            }
        }
        if (!valid) {
            DevLogKt.logW("EmUser setEmail return, Invalid email: " + email);
            return this;
        }
        mEmail = email;
        return this;
    }

    public EmUser setPhone(String phone) {
        mPhone = phone;
        return this;
    }

    public EmUser setDateOfBirth(Date dateOfBirth) {
        mDateOfBirth = dateOfBirth;
        return this;
    }

    @Override
    public String toString() {
        return StringBuilderUtils.of("EmUser{firstName='").append(mFirstName).append('\'')
                .append(", lastName='").append(mLastName).append('\'')
                .append(", fullName='").append(mFullName).append('\'')
                .append(", gender=").append(mGender)
                .append(", email='").append(mEmail).append('\'')
                .append(", phone='").append(mPhone).append('\'')
                .append(", dateOfBirth=").append(mDateOfBirth)
                .append('}').toString();
    }

    /**
     * Any Throwable from building or sending is swallowed without logging, so a failed put or
     * userOperation ends silently and nothing is reported.
     */
    public void track() {
        try {
            JSONObject properties = new JSONObject();
            // Each field is written only if it was set, so the payload holds exactly the
            // attributes the caller supplied.
            if (null != mFirstName) {
                properties.put("#first_name", mFirstName);
            }
            if (null != mLastName) {
                properties.put("#last_name", mLastName);
            }
            if (null != mFullName) {
                properties.put("#full_name", mFullName);
            }
            if (null != mGender) {
                // Gender is sent as its integer code rather than its name; for example, FEMALE is
                // sent as 2.
                properties.put("#gender", mGender.value());
            }
            if (null != mEmail) {
                properties.put("#email", mEmail);
            }
            if (null != mPhone) {
                properties.put("#phone", mPhone);
            }
            if (null != mDateOfBirth) {
                properties.put("#dob", mDateOfBirth);
            }
            // With no field set, as on a fresh EmUser or after only invalid setEmail calls,
            // nothing reaches AnalyseManager.
            if (properties.length() == 0) {
                DevLogKt.logD("EmUser track user return, no attribute change.");
                return;
            }
            AnalyseManager.getInstance().userOperation("#user_set", properties);
        } catch (Throwable ignored) {
        }
    }
}
