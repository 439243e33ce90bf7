/*
 * Runs a free-text search with an optional list of BuscaFiltro pairs. Each pair names a filtroid
 * and one chosen filtrovalorid. Unlike the id-based searches, its default order is POPULARIDADE,
 * and it accepts every BuscaOrdem.
 */
package br.com.zenravio.models.providers.request.busca;

import java.util.List;

public class BuscaQueryRequest extends BuscaRequest {

    private String            query;
    /**
     * Null until setFiltros is called. The list is held by reference, so later changes to the
     * caller's list show through here.
     */
    private List<BuscaFiltro> filtros;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public List<BuscaFiltro> getFiltros() {
        return filtros;
    }

    public void setFiltros(List<BuscaFiltro> filtros) {
        this.filtros = filtros;
    }

    @Override
    public BuscaOrdem getOrdemPadrao() {
        return BuscaOrdem.POPULARIDADE;
    }

    @Override
    public BuscaOrdem[] getOrdensPossiveis() {
        // values() returns a fresh array of all six constants, in declaration order.
        return BuscaOrdem.values();
    }

    /**
     * BuscaFiltro is a non-static inner class, so creating one needs an enclosing request. An
     * example is request.new BuscaFiltro(id, valorId).
     */
    public class BuscaFiltro {
        private String filtroid;
        private String filtrovalorid;

        public BuscaFiltro(String id, String valorId) {
            this.filtroid = id;
            this.filtrovalorid = valorId;
        }

        public String getFiltroId() {
            return filtroid;
        }

        public void setFiltroId(String filtroId) {
            this.filtroid = filtroId;
        }

        public String getFiltroValorId() {
            return filtrovalorid;
        }

        public void setFiltroValorId(String filtroValorId) {
            this.filtrovalorid = filtroValorId;
        }
    }
}
