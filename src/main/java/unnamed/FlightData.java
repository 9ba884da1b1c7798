package unnamed;

/**
 * Flight data of the GPS screen. Status is the flight controller's status as FlightProtocol
 * parses it, under the name the GPS fragment gives it.
 */
public class FlightData {
    public static class Status extends FlightProtocol.FlightStatus {
    }
}
