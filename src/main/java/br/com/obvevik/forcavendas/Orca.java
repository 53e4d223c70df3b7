/*
 * Holds one record's fields in memory and writes them to the ORCA table through salvar, which
 * first fills defaults from the static Empresa.codigo and Vendedor.codigo and then stops with a
 * message if no CD_CONDFAT is set. Otherwise every field is turned into text in a ContentValues
 * and either inserted as a new row or used to update the row whose NR_ORCAMENTOMV matches.
 * getCondFat and setCondFat keep the CondFat object and CD_CONDFAT in step, and the getter does a
 * fresh lookup on each call.
 */
package br.com.obvevik.forcavendas;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.Date;

public class Orca {
    /**
     * Row key used only in the update's WHERE clause; it is never put into the written values.
     */
    private Integer NR_ORCAMENTOMV;
    private Date DH_EMISSAO;
    private BigDecimal VR_TOTBRUTO;
    private BigDecimal VR_TOTDESCONTOS;
    private BigDecimal VR_TOTLIQUIDO;
    private String FG_SITUACAO;
    private String NR_CLIENTECGCCPF;
    private Integer CD_CLIENTEMV;
    private Integer CD_CONDFAT;
    private String TXT_OBSERVACAO;
    private Date DT_VALIDADE;
    private Integer FG_FRETE;
    private Integer CD_EMPRESA;
    private Integer CD_VENDEDOR;
    private BigDecimal VR_LATITUDE;
    private BigDecimal VR_LONGITUDE;
    private Integer VR_PRECISAO;
    private String FG_VAREJOATACADO;
    /**
     * Cache of the last CondFat; getCondFat overwrites it on every call.
     */
    private CondFat condFat;

    /**
     * Returns false without opening the database when CD_CONDFAT is null or 0. Otherwise it
     * returns whether the insert gave a row id above 0 or the update changed at least one row. The
     * defaults are applied to this object before the check, so its fields change even when the
     * save is refused.
     */
    public Boolean salvar(Boolean novoRegistro){
        Boolean ok = true;

        // Company and seller codes always come from the static fields and overwrite whatever the
        // caller set.
        setCD_EMPRESA(Empresa.codigo);

        // When the situation is "F" the emission time is reset to now even if one exists; in other
        // cases it is only filled when null. equals is called on FG_SITUACAO, so it must be set
        // before salvar.
        if(getFG_SITUACAO().equals("F") || getDH_EMISSAO() == null) {
            setDH_EMISSAO(new Date());
        }

        if(getDT_VALIDADE() == null)
            setDT_VALIDADE(new Date());

        setCD_VENDEDOR(Vendedor.codigo);

        // The literal text "null" counts as missing and becomes an empty string, like a real null.
        if(getTXT_OBSERVACAO() == null || getTXT_OBSERVACAO().equals("null"))
            setTXT_OBSERVACAO("");

        if(getFG_VAREJOATACADO() == null || getFG_VAREJOATACADO().equals("null"))
            setFG_VAREJOATACADO("");

        if(getCD_CONDFAT() == null || getCD_CONDFAT() == 0){
            Funcoes.showMessage("Informe uma condição de faturamento antes de salvar a venda.");
            ok = false;
        } else {
            if(getFG_FRETE() == null)
                setFG_FRETE(0);

            setTXT_OBSERVACAO(Funcoes.removerAcentos(getTXT_OBSERVACAO()));

            // Location is always written as zero, replacing any value set on the object.
            setVR_LATITUDE(BigDecimal.valueOf(0));
            setVR_LONGITUDE(BigDecimal.valueOf(0));
            setVR_PRECISAO(0);

            // Each column is stored as text. String.valueOf turns a null field into "null": a null
            // VR_TOTBRUTO is stored as "null".
            ContentValues values = new ContentValues();
            values.put("CD_EMPRESA", String.valueOf(getCD_EMPRESA()));
            values.put("VR_TOTBRUTO", String.valueOf(getVR_TOTBRUTO()));
            values.put("VR_TOTDESCONTOS", String.valueOf(getVR_TOTDESCONTOS()));
            values.put("VR_TOTLIQUIDO", String.valueOf(getVR_TOTLIQUIDO()));
            values.put("FG_SITUACAO", String.valueOf(getFG_SITUACAO()));
            values.put("NR_CLIENTECGCCPF", String.valueOf(getNR_CLIENTECGCCPF()));
            values.put("CD_CLIENTEMV", String.valueOf(getCD_CLIENTEMV()));
            values.put("CD_CONDFAT", String.valueOf(getCD_CONDFAT()));
            values.put("TXT_OBSERVACAO", String.valueOf(getTXT_OBSERVACAO()));
            // Both dates use the same pattern with time of day, so DT_VALIDADE keeps its hours
            // too.
            values.put("DH_EMISSAO", Funcoes.DateToStr(getDH_EMISSAO(), "yyyy-MM-dd HH:mm:ss"));
            values.put("DT_VALIDADE", Funcoes.DateToStr(getDT_VALIDADE(), "yyyy-MM-dd HH:mm:ss"));
            values.put("CD_VENDEDOR", String.valueOf(getCD_VENDEDOR()));
            values.put("VR_LATITUDE", String.valueOf(getVR_LATITUDE()));
            values.put("VR_LONGITUDE", String.valueOf(getVR_LONGITUDE()));
            values.put("VR_PRECISAO", String.valueOf(getVR_PRECISAO()));
            values.put("FG_VAREJOATACADO", String.valueOf(getFG_VAREJOATACADO()));
            values.put("FG_FRETE", String.valueOf(getFG_FRETE()));

            DatabaseHelper db = new DatabaseHelper(Funcoes.context);
            SQLiteDatabase conexao = db.getWritableDatabase();

            // Inserts when there is no number or the caller forces a new row. insert returns -1 on
            // failure, and update returns the number of matched rows, so both map to false when
            // nothing was written.
            if(getNR_ORCAMENTOMV() == null || novoRegistro) {
                ok = conexao.insert("ORCA", null, values) > 0;
            } else {
                ok = conexao.update("ORCA", values, "NR_ORCAMENTOMV = ?", new String[]{String.valueOf(getNR_ORCAMENTOMV())}) > 0;
            }
            // A new helper is created and closed on every save; no connection is kept between
            // calls.
            conexao.close();
            db.close();
        }
        return ok;
    }

    public Integer getNR_ORCAMENTOMV() {
        return NR_ORCAMENTOMV;
    }

    public void setNR_ORCAMENTOMV(Integer NR_ORCAMENTOMV) {
        this.NR_ORCAMENTOMV = NR_ORCAMENTOMV;
    }

    public java.util.Date getDH_EMISSAO() {
        return DH_EMISSAO;
    }

    public void setDH_EMISSAO(Date DH_EMISSAO) {
        this.DH_EMISSAO = DH_EMISSAO;
    }

    public BigDecimal getVR_TOTBRUTO() {
        return VR_TOTBRUTO;
    }

    public void setVR_TOTBRUTO(BigDecimal VR_TOTBRUTO) {
        this.VR_TOTBRUTO = VR_TOTBRUTO;
    }

    public BigDecimal getVR_TOTDESCONTOS() {
        return VR_TOTDESCONTOS;
    }

    public void setVR_TOTDESCONTOS(BigDecimal VR_TOTDESCONTOS) {
        this.VR_TOTDESCONTOS = VR_TOTDESCONTOS;
    }

    public BigDecimal getVR_TOTLIQUIDO() {
        return VR_TOTLIQUIDO;
    }

    public void setVR_TOTLIQUIDO(BigDecimal VR_TOTLIQUIDO) {
        this.VR_TOTLIQUIDO = VR_TOTLIQUIDO;
    }

    public String getFG_SITUACAO() {
        return FG_SITUACAO;
    }

    public void setFG_SITUACAO(String FG_SITUACAO) {
        this.FG_SITUACAO = FG_SITUACAO;
    }

    public String getNR_CLIENTECGCCPF() {
        return NR_CLIENTECGCCPF;
    }

    public void setNR_CLIENTECGCCPF(String NR_CLIENTECGCCPF) {
        this.NR_CLIENTECGCCPF = NR_CLIENTECGCCPF;
    }

    public Integer getCD_CLIENTEMV() {
        return CD_CLIENTEMV;
    }

    public void setCD_CLIENTEMV(Integer CD_CLIENTEMV) {
        this.CD_CLIENTEMV = CD_CLIENTEMV;
    }

    public Integer getCD_CONDFAT() {
        return CD_CONDFAT;
    }

    public void setCD_CONDFAT(Integer CD_CONDFAT) {
        this.CD_CONDFAT = CD_CONDFAT;
    }

    public String getTXT_OBSERVACAO() {
        return TXT_OBSERVACAO;
    }

    public void setTXT_OBSERVACAO(String TXT_OBSERVACAO) {
        this.TXT_OBSERVACAO = TXT_OBSERVACAO;
    }

    public Integer getCD_EMPRESA() {
        return CD_EMPRESA;
    }

    public void setCD_EMPRESA(Integer CD_EMPRESA) {
        this.CD_EMPRESA = CD_EMPRESA;
    }

    public Integer getCD_VENDEDOR() {
        return CD_VENDEDOR;
    }

    public void setCD_VENDEDOR(Integer CD_VENDEDOR) {
        this.CD_VENDEDOR = CD_VENDEDOR;
    }

    public BigDecimal getVR_LATITUDE() {
        return VR_LATITUDE;
    }

    public void setVR_LATITUDE(BigDecimal VR_LATITUDE) {
        this.VR_LATITUDE = VR_LATITUDE;
    }

    public BigDecimal getVR_LONGITUDE() {
        return VR_LONGITUDE;
    }

    public void setVR_LONGITUDE(BigDecimal VR_LONGITUDE) {
        this.VR_LONGITUDE = VR_LONGITUDE;
    }

    public Integer getVR_PRECISAO() {
        return VR_PRECISAO;
    }

    public void setVR_PRECISAO(Integer VR_PRECISAO) {
        this.VR_PRECISAO = VR_PRECISAO;
    }

    public String getFG_VAREJOATACADO() {
        return FG_VAREJOATACADO;
    }

    public void setFG_VAREJOATACADO(String FG_VAREJOATACADO) {
        this.FG_VAREJOATACADO = FG_VAREJOATACADO;
    }

    public Date getDT_VALIDADE() {
        return DT_VALIDADE;
    }

    public void setDT_VALIDADE(Date DT_VALIDADE) {
        this.DT_VALIDADE = DT_VALIDADE;
    }

    public Integer getFG_FRETE() {
        return FG_FRETE;
    }

    public void setFG_FRETE(Integer FG_FRETE) {
        this.FG_FRETE = FG_FRETE;
    }

    /**
     * Looks up by the current CD_CONDFAT each time, so the result follows CD_CONDFAT rather than
     * the object last passed to setCondFat.
     */
    public CondFat getCondFat() {
        condFat = new CondFat().getCondFatByCd(getCD_CONDFAT());
        return condFat;
    }

    /**
     * condFat must be non-null, because its code is read before it is stored.
     */
    public void setCondFat(CondFat condFat) {
        setCD_CONDFAT(condFat.getCdCondFat());
        this.condFat = condFat;
    }
}
