/*
 * Holds the signed-in user's record as the school API sends it, with nested types for academic
 * years, payment gateways and store addresses. There is no constructor and no setter, so values
 * arrive only through whatever builds the object from the response. Any field the response leaves
 * out stays null, or 0 or false in the nested primitives. Each getter hands back the field itself,
 * so a list a caller changes is changed in this record too.
 */
package com.rennonor.SchoolDiary.pojo;

import com.rennonor.SchoolDiary.services.models.AttendanceTypesResponse;

import java.util.List;

/** The signed-in user's record as the school API returns it. */
public class UserResponse {
    private String firstName;
    private String lastName;
    private String role;
    private List<AcademicYears> academicYears;
    private List<String> ignoreRoles;
    private List<String> modules;
    private List<Child> children;
    private List<PaymentGatewaysV2> paymentGatewaysV2;
    private List<AttendanceTypesResponse> attendanceTypes;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getRole() {
        return role;
    }

    public List<AcademicYears> getAcademicYears() {
        return academicYears;
    }

    public List<String> getIgnoreRoles() {
        return ignoreRoles;
    }

    /** Codes of the school's modules that this user may use. */
    public List<String> getModules() {
        return modules;
    }

    /** The user's own children (for a parent). */
    public List<Child> getChildren() {
        return children;
    }

    public List<PaymentGatewaysV2> getPaymentGatewaysV2() {
        return paymentGatewaysV2;
    }

    /** The school's attendance types that this user may mark. */
    public List<AttendanceTypesResponse> getAttendanceTypes() {
        return attendanceTypes;
    }

    /**
     * currentYear marks the year the server counts as current; nothing here stops the list from
     * having none or several years marked.
     */
    public static class AcademicYears {
        private long id;
        private String label;
        private boolean currentYear;

        public long getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public boolean isCurrentYear() {
            return currentYear;
        }
    }

    /**
     * A gateway the user can pay through, given as a name and two URLs; EcommerceStoreTask's
     * gateway lookups return lists of this same type.
     */
    public static class PaymentGatewaysV2 {
        private String paymentGateway;
        private String webUrl;
        private String returnUrl;

        public String getPaymentGateway() {
            return paymentGateway;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public String getReturnUrl() {
            return returnUrl;
        }
    }

    /** A delivery address that the store knows for a zip code. */
    public static class Address {
        private String country;
        private String state;
        private String city;
        private String zipcode;

        public String getCountry() {
            return country;
        }

        public String getState() {
            return state;
        }

        public String getCity() {
            return city;
        }

        public String getZipcode() {
            return zipcode;
        }
    }
}
