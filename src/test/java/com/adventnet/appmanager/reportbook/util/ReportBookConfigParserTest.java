package com.adventnet.appmanager.reportbook.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.ReportBook;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.HierarchyLevel;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LayoutModel;
import com.adventnet.appmanager.reportbook.model.config.queryresult.QueryExecutionCustomConfig;

class ReportBookConfigParserTest
{
    private static final String XML = "<reportbook name='Capacity' version='1'>"
        + "<outputFormat>DOCX</outputFormat>"
        + "<filters><filter name='period' type='time' required='true' formParamName='period'><data-source className='a.B'/></filter></filters>"
        + "<placeholders>"
        + "<placeholder name='summary' type='table' label='Summary'><fetcher className='x.AttributeSummaryDataFetcher'>"
        + "<arguments><argument name='groups' source='filter' filterParamRef='resourceid' defaultValue='-1'/></arguments>"
        + "<custom-config><hierarchy><level id='mg' name='Group'><attributes><attribute name='cpu' id='708'><stats><stat name='Avg' type='AVG'/></stats></attribute></attributes>"
        + "<levelFilters enabled='false'><levelFilter TYPE='t' VALUES='v'/></levelFilters>"
        + "<level id='server' name='Server'/></level></hierarchy>"
        + "<timeSplit enabled='true' unit='MONTH' maxUnits='3'/>"
        + "<layout><rowAxis><entity type='resource' name='mg'/><entity type='data' name='stat' dimension='STAT'/></rowAxis>"
        + "<columns><column key='cpu' label='CPU' type='ATTRIBUTE'><threshold condition='&gt;' value='90' color='red'/>"
        + "<subColumn key='avg' label='Avg' type='STAT'/></column></columns></layout></custom-config></fetcher></placeholder>"
        + "<placeholder name='q' type='table'><fetcher className='x.QueryExecutionDataFetcher'><custom-config><query>"
        + "<queryString>select 1</queryString><parameters><param name='p1' type='long'/></parameters></query></custom-config></fetcher></placeholder>"
        + "</placeholders></reportbook>";

    @Test
    void readsFiltersPlaceholdersAndTheFetchersCustomConfigs() throws Exception
    {
        ReportBook book = ReportBookConfigParser.parseReportConfig(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));

        assertEquals("Capacity", book.getName());
        assertEquals("DOCX", book.getOutputFormat());
        assertTrue(book.getFilters().get(0).isRequired());
        assertEquals("a.B", book.getFilters().get(0).getDataSource().getClassName());

        Fetcher summary = book.getPlaceholders().get(0).getFetcher();
        assertEquals("resourceid", summary.getArguments().get(0).getFilterParamRef());
        AttributeSummaryCustomConfig config = (AttributeSummaryCustomConfig) summary.getCustomConfig();
        HierarchyLevel group = config.getHierarchyLevels().get(0);
        assertEquals("AVG", group.getAttributes().get(0).getStats().get(0).getType());
        assertEquals("server", group.getChildLevels().get(0).getId());
        assertTrue(group.getLevelFilters().isEmpty(), "disabled level filters are not read");
        assertEquals(Integer.valueOf(3), config.getTimeSplit().getMaxUnits());

        List<LayoutModel.RowAxisEntity> axes = config.getLayout().createRowAxisEntities();
        assertEquals(LayoutModel.RowAxisEntity.Type.RESOURCE, axes.get(0).getType());
        assertEquals("STAT", axes.get(1).getDimension());
        LayoutModel.Column cpu = config.getLayout().getColumns().get(0);
        assertTrue(cpu.hasSubColumns());
        assertTrue(cpu.getThresholds().get(0).evaluate(95.0));
        assertFalse(cpu.getThresholds().get(0).evaluate(90.0));

        QueryExecutionCustomConfig query = (QueryExecutionCustomConfig) book.getPlaceholders().get(1).getFetcher().getCustomConfig();
        assertEquals("select 1", query.getQueryString());
        assertEquals("long", query.getParameters().get("p1").getType());
    }

    @Test
    void aLevelKeepsItsOwnFiltersWhenTheyFollowAChildLevelWithFilters() throws Exception
    {
        String xml = "<reportbook name='Servers' version='1'><placeholders><placeholder name='s' type='table'><fetcher className='x.AttributeSummaryDataFetcher'>"
            + "<custom-config><hierarchy><level id='mg' name='Group'>"
            + "<level id='server' name='Server'><levelFilters enabled='true'><levelFilter TYPE='MRT' VALUES='TYPE#Linux'/></levelFilters></level>"
            + "<levelFilters enabled='true'><levelFilter TYPE='MO' VALUES='TYPE#Servers'/></levelFilters>"
            + "</level></hierarchy></custom-config></fetcher></placeholder></placeholders></reportbook>";

        ReportBook book = ReportBookConfigParser.parseReportConfig(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        HierarchyLevel group = ((AttributeSummaryCustomConfig) book.getPlaceholders().get(0).getFetcher().getCustomConfig()).getHierarchyLevels().get(0);
        assertEquals(1, group.getLevelFilters().size());
        assertEquals("TYPE#Servers", group.getLevelFilters().get(0).getValues());
        assertEquals("TYPE#Linux", group.getChildLevels().get(0).getLevelFilters().get(0).getValues());
    }
}
