/*
 * Holds three picture identifiers as strings, one each for the driver licence, head photo and ID
 * card. It has plain getters and setters, no logic, and all three stay null until set.
 */
package cn.wl01.car.entity;

public class DriveCardPics {
    private String driverLicenceId;
    private String driverHeaderId;
    private String driverIdcardId;

    public String getDriverLicenceId() {
        return driverLicenceId;
    }

    public void setDriverLicenceId(String driverLicenceId) {
        this.driverLicenceId = driverLicenceId;
    }

    public String getDriverHeaderId() {
        return driverHeaderId;
    }

    public void setDriverHeaderId(String driverHeaderId) {
        this.driverHeaderId = driverHeaderId;
    }

    public String getDriverIdcardId() {
        return driverIdcardId;
    }

    public void setDriverIdcardId(String driverIdcardId) {
        this.driverIdcardId = driverIdcardId;
    }
}
