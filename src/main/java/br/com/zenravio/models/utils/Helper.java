package br.com.zenravio.models.utils;

/**
 * Classe com utilidades gerais.
 */
public class Helper {
    private Helper() {
        // Prevenir instanciacoes
    }

    /**
     * Calcula, através da lei esférica dos cossenos, a distância entre duas coordenadas geográficas, informadas por parâmetros.
     * @param la1 A latitude da primeira coordenada.
     * @param lo1 A longitude da primeira coordenada.
     * @param la2 A latitude da segunda coordenada.
     * @param lo2 A longitude da segunda coordenada.
     * @return A distância entre as coordenadas informadas, em quilômetros, arredondada.
     */
    public static double haversineDistance(double la1, double lo1, double la2, double lo2) {
        double lat1Rad = Math.toRadians(la1);
        double lat2Rad = Math.toRadians(la2);
        double lon1Rad = Math.toRadians(lo1);
        double lon2Rad = Math.toRadians(lo2);

        // Spherical law of cosines; for example, two points one degree of latitude apart give
        // 6372.8 × π/180 ≈ 111.2 km.
        double distance = Math.acos(Math.sin(lat1Rad) * Math.sin(lat2Rad)
                + Math.cos(lat1Rad) * Math.cos(lat2Rad) * Math.cos(lon2Rad - lon1Rad)) * Constants.EARTH_RADIUS;

        // Rounds to whole kilometres but keeps the double return type.
        return Math.round(distance);
    }
}
